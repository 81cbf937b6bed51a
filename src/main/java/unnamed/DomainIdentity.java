/*
 * Derives a per-user hash and a short domain label, and stores both in the options. They are
 * computed from the auth.uid setting on the first read made while the stored hash is 0.
 * getFullHost puts that label in front of the configured host, and reset clears both values so the
 * next read computes them again.
 */
package unnamed;

import com.raltenex.platform.IOptions;
import com.raltenex.platform.security.IDigesterFactory;

public final class DomainIdentity {
  private IOptions options;
  private IDigesterFactory digesterFactory;
  
  public DomainIdentity(IOptions opt, IDigesterFactory dFactory) {
    this.options = opt;
    this.digesterFactory = dFactory;
  }
  
  public final boolean isEnabled() {
    return options.getBoolean("connect.multidomain_enabled");
  }
  
  public final int getUserHash() {
    ensureUserHash();
    return loadUserHash();
  }
  
  private int loadUserHash() {
    return options.getInt("connect.user_hash");
  }
  
  public final String getDomainPart() {
    ensureUserHash();
    return options.getString( "connect.domain_part");
  }
  
  public final String getFullHost() {
    // With domain part "x3F" and the default host, this gives "x3F.connect.voicehub.example".
    return getDomainPart() + "." + options.getString( "connect.host" );
  }
  
  private void ensureUserHash() {
    try {
      // Zero means "not yet computed", so a digest whose first int is exactly 0 is computed again
      // on every call.
      if (loadUserHash() == 0 ) {
        String username = options.getString( "auth.uid");
        // MD5 of the uid's bytes in the platform default charset; the first four digest bytes
        // become the hash.
        byte[] digest = digesterFactory.createMd5Digester().digest(username.getBytes());
        int userhash = ByteUtils2.readInt(digest, 0);
        // Only the low 8 bits are used, as uppercase hex without zero padding: a low byte of 0x0A
        // gives "xA", and 0xFF gives "xFF".
        String domainPart = "x" + Integer.toHexString(userhash & 0xFF).toUpperCase();
        storeUserHash(userhash, domainPart);
      }
    } catch (Exception e) {
      // Any failure, such as the digester being unavailable, is rethrown unchecked, so the getters
      // declare no exceptions.
      throw new RuntimeException(e);
    }
  }
  
  public final void storeUserHash(int userHash, String domainPart) {
    options.setInt("connect.user_hash", userHash);
    options.setString( "connect.domain_part", domainPart);
  }

  public final void reset() {
    storeUserHash(0, "");
  }

}
