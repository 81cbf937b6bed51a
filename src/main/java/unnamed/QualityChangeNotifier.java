/*
 * Stores the latest quality value, starting at 1, and pushes it to registered listeners through
 * onQualityDegraded. All methods share one lock, so listener callbacks run while it is held.
 */
package unnamed;

import com.raltenex.net.UdpTestManager;

import java.util.Iterator;
import java.util.Vector;

public final class QualityChangeNotifier {
    private final Object lock = new Object();
    private Vector listeners = new Vector();
    private int level = 1;
    private int quality = 1;

    public final void addListener(UdpTestManager.QualityChangeListener listener) {
        synchronized (lock) {
            listeners.add(listener);
            // A new listener hears the current quality at once instead of waiting for the next
            // change.
            listener.onQualityDegraded(quality);
        }
    }

    public final void removeListener(UdpTestManager.QualityChangeListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    public final void setLevel(int l) {
        synchronized (lock) {
            if (level != l) {
                level = l;
                // walks the listeners without notifying them
                Iterator i = listeners.iterator();
                while (i.hasNext()) {
                    i.next();
                }
            }
        }
    }

    public final void setQuality(int q) {
        synchronized (lock) {
            // Notifies on every call, even when q equals the stored value. A listener that adds or
            // removes itself during this loop may make the Vector iterator throw
            // ConcurrentModificationException.
            quality = q;
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((UdpTestManager.QualityChangeListener) i.next()).onQualityDegraded(quality);
            }
        }
    }
}
