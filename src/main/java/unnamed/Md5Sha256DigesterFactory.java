/*
 * Each call returns a new MessageDigester named by the standard algorithm name, so callers never
 * share digest state.
 */
package unnamed;

import com.raltenex.platform.security.IDigester;
import com.raltenex.platform.security.IDigesterFactory;

public final class Md5Sha256DigesterFactory implements IDigesterFactory
{
    @Override
    public final IDigester createMd5Digester() throws Exception
    {
        return new MessageDigester("MD5");
    }

    @Override
    public final IDigester createSha256Digester()
            throws Exception
    {
        return new MessageDigester("SHA-256");
    }
}
