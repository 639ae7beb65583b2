/*
 * Supplies preview image streams to the image loader from the ContentItem passed as the extra
 * object; imageUri is not used. The item's source decides the path: a file on the memory card, an
 * app asset, or the "preview" file of its Parse object. Any failure or unknown source yields null
 * instead of throwing.
 */
package com.mivavik.worldlw.ui;

import com.mivavik.enginelw.opengl.TexSource;
import com.mivavik.worldlw.App;
import com.mivavik.worldlw.ContentItem;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrevImageDownloader implements ImageDownloader
{

public PrevImageDownloader ()
{
}

@Override
public InputStream getStream(String imageUri, Object extra) throws IOException
{
    InputStream is = null;
    // The extra must be a ContentItem, otherwise the cast throws ClassCastException.
    ContentItem item = (ContentItem)extra;
    if (item.getSource() == TexSource.MEMORY_CARD)
    {
        File prevPath = new File(item.getPathToPreview());
        // A missing preview file leaves the result null.
        if (prevPath.exists())
        {
            try
            {
                is = new FileInputStream(item.getPathToPreview());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    else if (item.getSource() == TexSource.ASSET)
    {
        try
        {
            is = App.getContext().getAssets().open(item.getPathToPreview());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    else if (item.getSource() == TexSource.ONLINE)
    {
        if (item.parseObject != null)
        {
            ParseFile pf = item.parseObject.getParseFile("preview");
            try
            {
                // getData fetches the whole preview into a byte array before it is wrapped as a
                // stream.
                byte[] data = pf.getData();
                is = new ByteArrayInputStream(data);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    // Null when the source matched none of the three, the file was missing, parseObject was null,
    // or an error was caught above.
    return is;
}

}
