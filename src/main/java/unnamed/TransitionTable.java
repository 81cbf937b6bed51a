/*
 * Wires the state machine that drives the connection. It creates the queue in state 3, makes it
 * the queue ErrorReporter hands out, and builds one transport, one audio and three handshakers
 * that the transitions share. Each transition is registered under a (state, command) pair and
 * returns a state number or -1. A login runs 3 → 1 → 2, then through the handshake states to 4,
 * which command 1 turns into 7. Calls move 7 → 10, or start in 7 and 8. Loops register
 * disconnects, hangups, pings and UDP tests across groups of states.
 */
package unnamed;

import com.raltenex.audio.AudioFrameSender;
import com.raltenex.net.UdpTestManager;
import com.raltenex.platform.IAudio;
import com.raltenex.platform.IHandshaker;
import com.raltenex.platform.IOptions;
import com.raltenex.sm.SMQueue;
import com.raltenex.sm.State;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Builds the phone's state machine: which transition handles which command in which state.
 * States: 3 stopped, 1 disconnected, 2 link open (the login starts), 4 login sent, 5 waiting for the
 * certificate challenge, 6 waiting for the passphrase challenge, 7 connected, 8 incoming call,
 * 10 call placed or accepted.
 */
final class TransitionTable {
    /** Starts the login on a newly opened link. */
    static final int LOGIN = 201;

    /**
     * LOGIN_STATES are the handshake phases, the only states where a 101 redirect is taken.
     * ONLINE_STATES are every state with the link open. CONNECTED_STATES are those after a
     * successful login.
     */
    private static final int[] LOGIN_STATES = {2, 4, 5, 6};
    private static final int[] ONLINE_STATES = {2, 4, 5, 6, 7, 8, 10};
    private static final int[] CONNECTED_STATES = {7, 8, 10};

    private TransitionTable() {
    }

    static SMQueue build() {
        final SMQueue queue = new SMQueue(3);
        // This must run before any transition fires, because PingManager and other code post and
        // cancel through ErrorReporter.getQueue().
        ErrorReporter.setQueue(queue);
        final IOptions options = PlatformFactory.getOptions();
        final NetworkTransport transport = new NetworkTransport(PlatformFactory.getCommandFactory());
        // Audio frames leave through the same transport that carries commands, and the audio gets
        // the queue to post to.
        final IAudio audio = PlatformFactory.getAudio(new AudioFrameSender(transport), queue);

        final CertAuthenticator certificate = new CertAuthenticator();
        certificate.init(PlatformFactory.getInstance());
        final PassphraseHandshaker passphrase = new PassphraseHandshaker();
        passphrase.configure(PlatformFactory.getInstance());
        // Keyed by the IOptions auth-type constants. The LOGIN transition looks up the AUTH_TYPE
        // option here, so that option must hold one of these three keys.
        final Hashtable<String, IHandshaker> handshakers = new Hashtable<String, IHandshaker>();
        handshakers.put(IOptions.DEBUG, new DebugHandshaker());
        handshakers.put(IOptions.CERTIFICATE, certificate);
        handshakers.put(IOptions.PASSPHRASE, passphrase);

        queue.addState(3, new StoppedState());
        // Entering state 2 posts LOGIN right away, so the login begins as soon as the connect
        // transition returns 2.
        queue.addState(2, new State(2) {
            @Override
            public void onEnter() {
                queue.post(new BaseMessage(LOGIN));
            }

            @Override
            public void onExit() {
            }

            @Override
            public long getDuration() {
                return 0;
            }
        });

        final DisconnectTransition disconnect = new DisconnectTransition(audio, transport);
        queue.addTransition(3, 104, command -> {
            ConnectionController.getInstance().fireInit();
            return 1;
        });
        queue.addTransition(1, 105, command -> {
            DomainIdentity identity = PlatformFactory.getInstance().createDomainIdentity();
            // A domain identity, when enabled, overrides the CONNECT_HOST option for the host. The
            // port always comes from CONNECT_PORT.
            String host = identity.isEnabled() ? identity.getFullHost() : options.getString(IOptions.CONNECT_HOST);
            transport.initialize();
            ConnectionController.getInstance().fireConnecting();
            try {
                transport.connect(host, options.getInt(IOptions.CONNECT_PORT));
            } catch (IOException e) {
                // A link that does not open ends like one that drops.
                return disconnect.handle(new ErrorCommand(e.getMessage(), e));
            }
            return 2;
        });
        queue.addTransition(2, LOGIN, command -> {
            // Slot 0 holds the 30-second login timeout, and the login-accepted transition cancels
            // it. Slot 0 is also cancelled when a call begins, and PingManager uses slots 1 and 2,
            // so these slot numbers must stay distinct.
            queue.postDelayed(0, new ErrorCommand("Login Timeout"), 30000L);
            return handshakers.get(options.getString(IOptions.AUTH_TYPE)).start(transport);
        });
        // The challenge transitions get the same authenticator instances as the handshaker table,
        // so the object that starts a handshake also answers its challenge.
        queue.addTransition(5, 10, new CertificateRequestTransition(transport, certificate));
        queue.addTransition(6, 12, new PassphraseRequestTransition(transport, passphrase));
        // Command 1 in state 4 is the login success: it ends the timeout, reports the connection,
        // starts pinging only if CONNECT_PING is set, and enters state 7.
        queue.addTransition(4, 1, command -> {
            queue.cancel(0);
            ConnectionController.getInstance().fireConnected();
            if (options.getBoolean(IOptions.CONNECT_PING)) {
                PingManager.start();
            }
            return 7;
        });
        ReconnectTransition redirect = new ReconnectTransition(transport);
        for (int state : LOGIN_STATES) {
            queue.addTransition(state, 101, redirect);
        }
        for (int state : ONLINE_STATES) {
            // Commands 111, 106, 103 and 2 end the link the same way from any online state, during
            // login or a call alike.
            queue.addTransition(state, 111, disconnect);
            queue.addTransition(state, 106, disconnect);
            queue.addTransition(state, 103, disconnect);
            queue.addTransition(state, 2, disconnect);
        }
        // A message without a login cannot go: its status says so at once.
        for (int state : new int[] {1, 2, 3, 4, 5, 6}) {
            // Together with the SendMessageTransition2 registered for states 7, 8 and 10, every
            // state handles 112.
            queue.addTransition(state, 112, command -> {
                ConnectionController.getInstance().fireMessageNotification(((SendMessageCommand) command).getId(), 2);
                return -1;
            });
        }
        // Commands 110 and 6 end a call through this one hangup instance in all connected states.
        HangupTransition hangup = new HangupTransition(audio, transport, transport);
        for (int state : CONNECTED_STATES) {
            queue.addTransition(state, 7, new ForwardMessageTransition());
            queue.addTransition(state, 112, new SendMessageTransition2(transport));
            queue.addTransition(state, 115, new SendMessageTransition(transport));
            queue.addTransition(state, 113, new SubscribeTransition(transport));
            // The server's invite: the app passes it on by SMS.
            queue.addTransition(state, 13, command -> {
                // Command 13 must be a SendMessageCommand here, or the cast fails.
                PlatformFactory.getInstance().createInviteSender().sendInvite((SendMessageCommand) command);
                return -1;
            });
            // The server's roster: the status of subscribed numbers.
            queue.addTransition(state, 0, command -> {
                ConnectionController.getInstance().firePresence(((SessionCommand) command).getData());
                return -1;
            });
            queue.addTransition(state, 110, hangup);
            queue.addTransition(state, 6, hangup);
        }
        // A call can be placed only from state 7. In states 8 and 10, a command 107 has no
        // handler.
        queue.addTransition(7, 107, command -> {
            String number = ((NumberCommand) command).getNumber();
            transport.sendInitSessionOut(number);
            ConnectionController.getInstance().fireOutgoingRequest(number);
            return 10;
        });
        // The server's answer to the call: the codec it uses.
        queue.addTransition(10, 4, command -> {
            // The codec only initializes the audio here. Audio starts later, on command 5, once
            // the media path is open.
            NamedPayload codec = (NamedPayload) command;
            audio.initialize(codec.getName(), codec.getPayload());
            ConnectionController.getInstance().fireSessionResponse();
            return -1;
        });
        // Both ends are on: the conversation begins, and the accepted call's timeout ends.
        queue.addTransition(10, 5, command -> {
            queue.cancel(0);
            // Media opens first, then the transport gets the audio receiver, and only then does
            // audio start, so incoming frames always have a receiver.
            transport.openMedia(((RemoteAddresses) command).getAddresses());
            transport.setAudioReceiver(audio.getReceiver());
            audio.start();
            ConnectionController.getInstance().fireBeginConversation();
            return -1;
        });
        queue.addTransition(7, 3, new SessionInTransition(audio, transport));
        queue.addTransition(8, 108, new SessionAcceptTransition(transport));
        PingResponseTransition pingResponse = new PingResponseTransition(new PingManager());
        CommandForwarder udpSwitch = new CommandForwarder(transport);
        for (int state : CONNECTED_STATES) {
            queue.addTransition(state, 9, pingResponse);
            // PingManager.start posts SEND_PING with a delay. Handled only in connected states,
            // sendPing then sends the ping, arms the timeout in slot 2 and posts the next
            // SEND_PING.
            queue.addTransition(state, PingManager.SEND_PING, command -> {
                PingManager.sendPing(transport);
                return -1;
            });
            queue.addTransition(state, 14, udpSwitch);
            queue.addTransition(state, 15, command -> {
                // Command 15 runs the full UDP test set; command 11 tests only the hosts it
                // carries.
                UdpTestManager.getInstance().runTests();
                return -1;
            });
            queue.addTransition(state, 11, command -> {
                UdpTestManager.getInstance().testHosts(((ValueWrapper) command).getPayload().getItems());
                return -1;
            });
        }
        return queue;
    }
}
