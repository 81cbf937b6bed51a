/*
 * Wraps a ConnectionHandler as a Runnable, so its execute method can be run on a thread or
 * executor.
 */
package unnamed;

final class DelegatingRunnable implements Runnable {  
  @Override
  public final void run() {
    owner.execute();    
  }

  private ConnectionHandler owner;
  
  DelegatingRunnable(ConnectionHandler conn) {
    owner = conn;
  }
}
