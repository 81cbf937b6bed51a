package unnamed;

import com.raltenex.utils.http.multipart.PartSource;

/**
 * A file part of a multipart/form-data body: the form field's name and the file it holds.
 */
public final class FormField
{
    /**
     * Package-private, and fixed once the part is built.
     */
    final String name;
    final PartSource source;

    public FormField(String name, PartSource source)
    {
        this.name = name;
        this.source = source;
    }
}
