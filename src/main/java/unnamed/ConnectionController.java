/*
 * Keeps a single process-wide list of event listeners and broadcasts connection, call, message and
 * presence events to them. Listeners register through addListener and removeListener. Each fire
 * method walks the list from last to first while holding the lock on the singleton instance,
 * calling one callback on every listener. A listener that throws is logged as a warning and passed
 * over, so the remaining listeners still receive the event.
 */
package unnamed;

import com.raltenex.IEventListener;
import com.raltenex.platform.ILogger;

import java.util.Hashtable;
import java.util.Vector;

public final class ConnectionController
{

    private static final ConnectionController instance = new ConnectionController();
    private static final ILogger logger = PlatformFactory.getLogger("EventGenerator");

    /**
     * Holds IEventListener objects without duplicates, in registration order; because the fire
     * methods iterate downward, the most recently added listener is called first.
     */
    private Vector listeners;

    /**
     * Private, so the object returned by getInstance is the only one.
     */
    private ConnectionController()
    {
        listeners = new Vector();
    }

    public static ConnectionController getInstance()
    {
        return instance;
    }

    /**
     * Adding a listener that is already present does nothing; null throws
     * IllegalArgumentException.
     */
    public final void addListener(IEventListener listener) throws IllegalArgumentException
    {
        if (listener != null)
        {
            if (!listeners.contains(listener))
            {
                listeners.addElement(listener);
            }
            return;
        }
        else
        {
            throw new IllegalArgumentException("listener must be not null");
        }
    }

    /**
     * Removing a listener that is not present does nothing; null throws IllegalArgumentException.
     */
    public final void removeListener(IEventListener listener) throws IllegalArgumentException
    {
        if (listener != null)
        {
            listeners.removeElement(listener);
            return;
        }
        else
        {
            throw new IllegalArgumentException("listener must be not null");
        }
    }

    /**
     * Iterating downward by index means a listener that removes itself during its callback does
     * not cause the next one to be skipped, since only later indices shift. A listener added
     * during the broadcast is not called in it.
     */
    public final void fireInit()
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                // Each call is wrapped separately so that one failing listener does not stop
                // delivery to the rest.
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventInit();
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventInit", e);
                }
            }
        }
    }

    /**
     * The reason string is passed unchanged to every listener.
     */
    public final void fireDisconnected(String reason)
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventDisconnected(reason);
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventDisconnected", e);
                }
            }
        }
    }

    /**
     * Uses the same delivery pattern as fireInit, calling eventConnecting.
     */
    public final void fireConnecting()
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventConnecting();
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventConnecting", e);
                }
            }
        }
    }

    /**
     * Uses the same delivery pattern as fireInit, calling eventConnected.
     */
    public final void fireConnected()
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventConnected();
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventConnected", e);
                }
            }
        }
    }

    /**
     * The error text is passed unchanged to every listener.
     */
    public final void fireError(String error)
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventError(error);
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventError", e);
                }
            }
        }
    }

    /**
     * The id is passed through unchanged to each listener's eventHangup.
     */
    public final void fireHangup(int mediaConnectionStartId)
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventHangup(mediaConnectionStartId);
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventHangup", e);
                }
            }
        }
    }

    /**
     * Failures here are logged under the label EventSessionIn.
     */
    public final void fireIncomingCall(String remoteParty)
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventIncomingCall(remoteParty);
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventSessionIn", e);
                }
            }
        }
    }

    /**
     * Failures here are logged under the label EventSessionOut.
     */
    public final void fireOutgoingRequest(String remoteParty)
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventOutgoingRequest(remoteParty);
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventSessionOut", e);
                }
            }
        }
    }

    /**
     * Uses the same delivery pattern as fireInit, calling eventSessionResponse.
     */
    public final void fireSessionResponse()
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventSessionResponse();
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventSessionResponce", e);
                }
            }
        }
    }

    /**
     * Uses the same delivery pattern as fireInit, calling eventBeginConversation.
     */
    public final void fireBeginConversation()
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventBeginConversation();
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventBeginConversation", e);
                }
            }
        }
    }

    /**
     * from and message are handed over in that order.
     */
    public final void fireMessageReceived(String from, String message)
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventMessageReceived(from, message);
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventMessageReceive", e);
                }
            }
        }
    }

    /**
     * messageType and notificationId are passed through unchanged to every listener.
     */
    public final void fireMessageNotification(int messageType, int notificationId)
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventMessageNotification(messageType, notificationId);
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventMessageNotification", e);
                }
            }
        }
    }

    /**
     * The same Hashtable object goes to every listener, so a change one listener makes to it is
     * seen by the listeners called after it.
     */
    public final void firePresence(Hashtable param)
    {
        synchronized (instance)
        {
            int i;
            for (i = listeners.size() - 1; i >= 0; i--)
            {
                try
                {
                    ((IEventListener) listeners.elementAt(i)).eventPresence(param);
                }
                catch (Exception e)
                {
                    logger.logWarning("Error during EventPresence", e);
                }
            }
        }
    }
}
