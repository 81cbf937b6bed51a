/*
 * Implements every callback of the event listener interface with an empty body, so a subclass
 * overrides only the events it needs. CallScreenManager here overrides just the outgoing-request
 * and incoming-call events.
 */
package unnamed;

import com.raltenex.IEventListener;

import java.util.Hashtable;

public class BaseCallListener implements IEventListener {
  @Override
  public void eventBeginConversation() {
  }
  
  @Override
  public void eventConnected() {
  }
  
  @Override
  public void eventConnecting() {
  }
  
  @Override
  public void eventDisconnected(String reason) {
  }
  
  @Override
  public void eventError(String text) {
  }
  
  @Override
  public void eventHangup(int reason) {
  }
  
  @Override
  public void eventIncomingCall(String userId) {
  }
  
  @Override
  public void eventInit() {
  }
  
  @Override
  public void eventOutgoingRequest(String number) {
  }
  
  @Override
  public void eventSessionResponse() {
  }

  @Override
  public void eventMessageReceived(String from, String message) {    
  }

  @Override
  public void eventMessageNotification(int newMessages, int voicemails) {    
  }

  @Override
  public void eventPresence(Hashtable users) {
    
  }
}
