/*
 * Runs a list of chain links on its own thread, starting each pass with a null packet that each
 * accepting link may transform or consume. The links Vector is the shared state: every access
 * locks it, and process holds the lock for a whole pass, so edits from other threads wait until
 * that pass ends. start launches the loop, stop interrupts and joins it, and markStopping only
 * suppresses error reporting.
 */
package unnamed;

import com.raltenex.chains.ChainInterruptedException;
import com.raltenex.chains.IChainLink;
import com.raltenex.platform.ILogger;

import java.io.InterruptedIOException;
import java.util.Vector;

public final class ChainRunner
  implements Runnable
{
  private static final ILogger logger = PlatformFactory.getLogger("Chain");
  private final Vector links;
  private volatile boolean running = true;
  private volatile boolean stopping;
  private Thread thread;

  public ChainRunner()
  {
    this.links = new Vector(1024);
  }

  private ChainRunner(Vector links) {
    this.links = links;
  }

  public final void start(String name) {
    this.thread = new Thread(this, name);
    this.running = true;
    this.stopping = false;
    this.thread.start();
  }

  public final void markStopping()
  {
    this.stopping = true;
  }

  public final void stop()
  {
    // Clearing running ends the loop after the current pass; the interrupt breaks a blocking call
    // inside a link, and join waits for run to return.
    if ((this.thread != null) && (this.running)) {
      this.running = false;
      this.stopping = true;
      try {
        this.thread.interrupt();
        this.thread.join();
      }
      catch (InterruptedException e) {
        logger.logWarning(e.getMessage(), e);
      } catch (IllegalStateException e) {
        logger.logWarning("Possible, thread is not running. ", e);
      }
    }
  }

  public final void setLink(int pos, IChainLink link)
  {
    synchronized (this.links) {
      this.links.setElementAt(link, pos);
    }
  }

  private void insertLink(int pos, IChainLink link) {
    synchronized (this.links) {
      this.links.insertElementAt(link, pos);
    }
  }

  public final IChainLink replaceLastLink(IChainLink newLink) {
    synchronized (this.links) {
      // On an empty chain pos is -1 and getLink throws; the Vector lock is re-entrant, so the
      // nested getLink and setLink calls do not deadlock.
      int pos = this.links.size() - 1;
      IChainLink oldLink = getLink(pos);
      setLink(pos, newLink);
      return oldLink;
    }
  }

  public final void addLink(IChainLink link) {
    synchronized (this.links) {
      this.links.addElement(link);
    }
  }

  private void removeLink(IChainLink link) {
    synchronized (this.links) {
      this.links.removeElement(link);
    }
  }

  private void removeLinkAt(int index) {
    synchronized (this.links) {
      this.links.removeElementAt(index);
    }
  }

  public final IChainLink getLink(int index) {
    synchronized (this.links) {
      return (IChainLink)this.links.elementAt(index);
    }
  }

  public final void process(Packet start)
    throws Exception
  {
    try
    {
      synchronized (this.links) {
        Packet currentPacket = start;
        for (int i = 0; i < this.links.size(); ++i) {
          IChainLink currentLink = (IChainLink)this.links.elementAt(i);
          // A link that does not accept the current packet is skipped and the packet goes
          // unchanged to the next one; once a link returns null, later links see null.
          if (currentLink.accepts(currentPacket)) {
            currentPacket = currentLink.process(currentPacket);
          }
        }

        // every packet must be consumed by some link of the chain
        if (currentPacket != null)
          throw new TransportException("No Sink error.");
      }
    }
    catch (ChainInterruptedException e)
    {
      // The interruption is only logged, and run calls process again while running is true.
      logger.info("IO operation interrupted");
    }
  }

  @Override
  public final void run() {
    logger.info(this.thread.getName() + " Chain started");
    try {
      // Each pass starts from null, so some link must accept null and produce the packet for that
      // pass.
      while (this.running)
        process(null);
    }
    catch (InterruptedException e) {
      logger.info(this.thread.getName() + " Chain stopped because of interrupted");
    }
    catch (InterruptedIOException e) {
      logger.info(this.thread.getName() + " Chain stopped because of interrupted");
    }
    catch (Exception e) {
      // Errors after markStopping or stop are dropped; any other error goes to the error reporter,
      // and the thread ends either way.
      if (!this.stopping)
        ErrorReporter.getInstance().post(new ErrorCommand(e.getMessage(), e));
    }
  }
}
