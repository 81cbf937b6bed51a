/*
 * Turns decoded protocol packets into command objects, one static method per packet kind, each
 * reading its sub-message and copying fields into a new command. Host lists go through
 * parseHostList. The init-session and codec-info parsers share the same codec logic, using fixed
 * AMR settings when no codec is present. Media and frame packets copy each repeated byte part into
 * a byte[][] beside the header and body bytes.
 */
package unnamed;

import com.raltenex.protocol.IMVProtocol;
import com.raltenex.sm.cmd.ICommand;

import java.util.Hashtable;
import java.util.Vector;

public final class ProtocolMapper
{
  static SessionCommand parseRoster(IMVProtocol.Packet packet)
    throws TransportException
  {
    int i = 0;
    IMVProtocol.Roster roster = packet.getRoster();
    Hashtable data = new Hashtable();
    // Maps each user name to true when online and false for any other status; a repeated name
    // keeps its last status.
    for (i = 0; i < roster.getContactsCount(); ++i) {
      IMVProtocol.RosterContact c = roster.getContacts(i);
      data.put(c.getUserName(), c.getStatus() == IMVProtocol.EUserStatus.EUserStatus_ONLINE);
    }

    return new SessionCommand(0, roster.getFrom(), roster.getTo(), roster.getId(), data);
  }

  static SendMessageCommand parseMessage(IMVProtocol.Packet packet)
  {
    IMVProtocol.Message message = packet.getMessage();

    // Invites are built from destination, content and code, without the sender; every other
    // message type becomes a plain message.
    if (message.getMessageType() == IMVProtocol.EMessage.EMessage_INVITE) {
      return SendMessageCommand.createWithCode(message.getDestination(), message.getContent(), message.getCode());
    }

    // A missing id becomes 0; a present id must be a decimal int or parseInt throws
    // NumberFormatException.
    return SendMessageCommand.createMessage(message.hasId() ? Integer.parseInt(message.getId()) : 0, message.getDestination(), message.getFrom(), message.getContent());
  }

  static ICommand parseCommand(IMVProtocol.Packet packet)
  {
    return CommandParser.parse(packet.getCommand().getType());
  }

  static SourceHolder parseLocationInfo(IMVProtocol.Packet packet)
  {
    IMVProtocol.LocationInfo locationInfo = packet.getLocationInfo();
    return new SourceHolder(parseHostList(locationInfo.getHosts()));
  }

  static DisconnectCommand parseDisconnect(IMVProtocol.Packet packet)
  {
    IMVProtocol.Disconnect disconnect = packet.getDisconnect();
    return new DisconnectCommand(disconnect.getCode(), disconnect.getHash(), disconnect.getDomain());
  }

  static RegistrationCommand parseRegistration(IMVProtocol.Packet packet)
  {
    IMVProtocol.Registration registration = packet.getRegistration();
    return new RegistrationCommand(registration.getLogin(), registration.getPassword(), registration.getServerAddress(), registration.getServerName(), registration.getDomain());
  }

  static InitSessionCommand parseInitSession(IMVProtocol.Packet packet)
    throws TransportException
  {
    String codecName;
    Settings2 codecSettings;

    IMVProtocol.InitSession initSession = packet.getInitSession();
    // With a codec present, the codec name, band and bitrate type are each resolved through
    // CodecNameResolver, and the bitrate is used as given.
    if (initSession.hasCodec()) {
      IMVProtocol.Codec codecSession = initSession.getCodec();
      codecName = CodecNameResolver.resolve(codecSession.getCodec());
      codecSettings = new Settings2(codecSession.getBitrate(), CodecNameResolver.resolve(codecSession.getBand()), CodecNameResolver.resolve(codecSession.getBitrateType()));
    } else {
      // No codec negotiated: fall back to AMR defaults
      codecSettings = Settings2.create(5150);
      codecName = "AMR";
    }

    return new InitSessionCommand(initSession.getCaller(), codecName, codecSettings);
  }

  static NamedPayload parseCodecInfo(IMVProtocol.Packet packet)
    throws TransportException
  {
    String codecName;
    Settings2 codecSettings;

    IMVProtocol.CodecInfo codecInfo = packet.getCodecInfo();
    // Same codec choice as parseInitSession, including the AMR fallback, but the result carries no
    // caller.
    if (codecInfo.hasCodec()) {
      IMVProtocol.Codec codecSession = codecInfo.getCodec();
      codecName = CodecNameResolver.resolve(codecSession.getCodec());
      codecSettings = new Settings2(codecSession.getBitrate(), CodecNameResolver.resolve(codecSession.getBand()), CodecNameResolver.resolve(codecSession.getBitrateType()));
    } else {
      codecSettings = Settings2.create(5150);
      codecName = "AMR";
    }

    return new NamedPayload(codecName, codecSettings);
  }

  static RemoteAddresses parseRemoteHosts(IMVProtocol.Packet packet)
  {
    return new RemoteAddresses(packet.getRemoteHosts().getAddresses());
  }

  static ICommand createHeartbeat()
  {
    return new BaseMessage(9);
  }

  static ICommand parseMedia(IMVProtocol.Packet packet)
  {
    IMVProtocol.Media media = packet.getMedia();
    // Each part is copied with toByteArray, so the command's arrays are separate from the packet's
    // bytes.
    byte[][] raw = new byte[media.getPartsCount()][];
    for (int i = 0; i < raw.length; ++i) {
      raw[i] = media.getPartsList().get(i).toByteArray();
    }
    return new HandshakeChallenge(raw, media.getHeader().toByteArray(), media.getBody().toByteArray());
  }

  public static ICommand parseConnectCommand(IMVProtocol.Packet packet)
  {
    IMVProtocol.Connect connect = packet.getConnect();

    return new ValueWrapper(parseHostList(connect.getHosts()));
  }

  private static ItemList parseHostList(IMVProtocol.HostList source) {
    Vector list = new Vector();
    // Hosts keep the packet's order; an empty host list gives an empty ItemList.
    for (IMVProtocol.Host host : source.getHostsList()) {
      list.add(HostAddress.create(host.getAddress(), host.getPort()));
    }

    return new ItemList(list);
  }

  static ICommand parseFrameCommand(IMVProtocol.Packet packet)
  {
    IMVProtocol.Frame source = packet.getFrame();
    byte[][] raw = new byte[source.getPartsCount()][];
    for (int i = 0; i < raw.length; ++i) {
      raw[i] = source.getPartsList().get(i).toByteArray();
    }
    // Same copying as parseMedia, but wrapped in a SignedMessage.
    return new SignedMessage(raw, source.getHeader().toByteArray(), source.getBody().toByteArray());
  }
}
