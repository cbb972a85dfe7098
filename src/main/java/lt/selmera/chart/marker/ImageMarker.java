/*
 * Draws a marker as a width x height box centred on the projected point: the box is filled with
 * the background color, the image is drawn scaled into it, and then an outline is painted. The
 * image can come from a file path, a URL or an Image object. The path and URL setters keep only
 * one source and clear the cached image. draw then loads the image lazily through ImageIO. If
 * loading fails, only the fill and outline appear. The default size is 6x6.
 */
package lt.selmera.chart.marker;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class ImageMarker extends AbstractMarker
{
    private static final long serialVersionUID = 1830976099917233458L;
    private Image             image;
    private URL               imageURL;
    private String            imageStr;
    private int               width  = 6;
    private int               height = 6;

    /**
     * A URL is read in preference to a path. IOException yields null, and since image stays null,
     * the next draw tries to load again.
     */
    private Image loadImage()
    {
        if ((imageStr == null) && (imageURL == null)) return null;

        BufferedImage im = null;

        try
        {
            if (imageURL != null)
            {
                im = ImageIO.read(imageURL);
            }
            else if (imageStr != null)
            {
                im = ImageIO.read(new File(imageStr));
            }
        }
        catch (IOException e)
        {
            return null;
        }

        return im;
    }

    public void draw(AbstractGraphics g, SeriesPaintTags tags, Style s)
    {
        if (!isVisible()) return;

        Rectangle2D bounds = getBounds();

        // Skips all work, including image loading, when the marker is outside the clip area.
        if (!g.getClipBounds().intersects(bounds))
        {
            return;
        }

        if (image == null)
        {
            image = loadImage();
        }

        double x = projectedLocation.x;
        double y = projectedLocation.y;
        Color stroke = g.getColor();

        // With no background for these tags, the fill uses whatever color the graphics already
        // holds.
        if (paintStyle.getBackground(tags) != null)
        {
            g.setColor(paintStyle.getBackground(tags));
        }

        // Centres the box on the point: width 6 at x 100 gives x from 97 to 103.
        bounds = new Rectangle2D(x - width / 2d, y - height / 2d, width, height);
        g.fill(bounds);
        mapChartObject(tags, bounds);

        if (image != null)
        {
            g.drawImage(image, x - width / 2d, y - height / 2d, width, height, null);
        }

        // Restores the incoming color before painting the outline.
        g.setColor(stroke);
        // One pixel narrower and shorter so the stroked edge falls inside the filled area.
        bounds = new Rectangle2D(x - width / 2d, y - height / 2d, width - 1, height - 1);
        ShapePainter.paintOutline(g, tags, bounds, s);
        mapChartObject(tags, bounds);
    }

    public Rectangle2D getBounds()
    {
        return new Rectangle2D(projectedLocation.x - width / 2d, projectedLocation.y -
            height / 2d, width, height);
    }

    public Dimension getMarkerDimension()
    {
        return new Dimension(width, height);
    }

    /**
     * Flushes and drops the cached image so that the next draw reloads it from the current path or
     * URL.
     */
    protected void resetImage()
    {
        if (image != null)
        {
            image.flush();
            image = null;
        }
    }

    public void setImage(String imageFile)
    {
        imageStr = imageFile;
        imageURL = null;

        resetImage();
    }

    public void setImage(URL url)
    {
        imageURL = url;
        imageStr = null;

        resetImage();
    }

    public void setImage(Image im)
    {
        // Flushes any previous image before storing the new one; the path or URL, if set, is kept
        // and is read again only after a later reset.
        resetImage();

        image = im;
    }

    public void setMarkerSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
