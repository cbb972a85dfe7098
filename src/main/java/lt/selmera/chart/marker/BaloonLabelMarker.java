/*
 * Draws a speech-balloon label: a text box with an arrow whose tip sits on the inherited
 * projectedLocation. setEntity supplies the text from an entity's description and finds the
 * enclosing Chart. prepare then measures the text, places the box inside that chart and stores
 * tipBounds and the outer bounds, so setEntity must run before prepare and prepare before draw.
 * draw builds a seven-point outline from tipBounds, fills a shifted shadow copy, fills and strokes
 * the balloon, then paints the text inside tipBounds.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class BaloonLabelMarker extends AbstractTextMarker
{
    private static final long      serialVersionUID  = -8617112425536118762L;

    /**
     * Set by prepare to tipBounds plus the arrow point, widened to cover the shadow and outline;
     * getBounds reads it.
     */
    private                Rectangle2D bounds;
    /**
     * Box that holds the text, in chart coordinates; draw uses it both for the outline and as the
     * text paint area.
     */
    protected              Rectangle2D tipBounds;

    private int                   arrowOffset   = 12;
    private int                   tipAreaMargin = 5;
    private int                   shadowOffset  = 3;
    /**
     * Painter that never gets text, with the same alignment and margin as painter; its minimum
     * width is the width of an empty label, used to detect that there is no text.
     */
    private AbstractTextPainter   emptyPainter;

    public BaloonLabelMarker()
    {
        painter = new TextPainter("", Alignment.CENTER, Alignment.CENTER);
        emptyPainter = new TextPainter("", Alignment.CENTER, Alignment.CENTER);

        emptyPainter.setMargin(10);
        painter.setMargin(10);
    }

    /**
     * Drops the geometry and the empty painter; after this, prepare and draw can no longer be
     * used.
     */
    public void dispose()
    {
        super.dispose();

        bounds  = null;
        emptyPainter = null;
        tipBounds = null;
    }

    public void draw(AbstractGraphics g, SeriesPaintTags tags, Style s)
    {
        if (!isVisible()) return;

        TextStyle textStyle = s.getTextStyle();
        Dimension tipDim = emptyPainter.getMinimumSize(g.getFontMetrics(textStyle.getFont()));

        // Same size as an empty label means there is no text to show
        if (painter.getMinimumSize(g.getFontMetrics(textStyle.getFont())).width == tipDim.width)
        {
            return;
        }

        Rectangle2D _tipBounds = tipBounds;
        Point2D userP = projectedLocation;

        // Balloon outline: point 0 is the arrow tip, the rest follow the box edges
        double[] xPoints = new double[7];
        double[] yPoints = new double[7];

        // Point left of the box centre puts the arrow base to the right of the tip; with
        // arrowOffset 12 the base runs from x+6 to x+16, and mirrored it runs from x-6 to x-16.
        if (userP.x < _tipBounds.x + _tipBounds.width / 2d)
        {
            xPoints[0] = userP.x;
            xPoints[1] = userP.x + (double)arrowOffset / 2d;
            xPoints[2] = _tipBounds.x;
            xPoints[3] = _tipBounds.x;
            xPoints[4] = _tipBounds.x + _tipBounds.width - 1;
            xPoints[5] = _tipBounds.x + _tipBounds.width - 1;
            xPoints[6] = userP.x + (double)arrowOffset * 4d / 3d;
        }
        else
        {
            xPoints[0] = userP.x;
            xPoints[1] = userP.x - (arrowOffset / 2);
            xPoints[2] = _tipBounds.x + _tipBounds.width - 1;
            xPoints[3] = _tipBounds.x + _tipBounds.width - 1;
            xPoints[4] = _tipBounds.x;
            xPoints[5] = _tipBounds.x;
            xPoints[6] = userP.x - (double)arrowOffset * 4d / 3d;
        }

        // Point above the box top attaches the arrow to the top edge; otherwise it attaches to the
        // bottom edge.
        if (userP.y < _tipBounds.y)
        {
            yPoints[0] = userP.y;
            yPoints[1] = _tipBounds.y;
            yPoints[2] = _tipBounds.y;
            yPoints[3] = _tipBounds.y + _tipBounds.height - 1;
            yPoints[4] = _tipBounds.y + _tipBounds.height - 1;
            yPoints[5] = _tipBounds.y;
            yPoints[6] = _tipBounds.y;
        }
        else
        {
            yPoints[0] = userP.y;
            yPoints[1] = _tipBounds.y + _tipBounds.height - 1;
            yPoints[2] = _tipBounds.y + _tipBounds.height - 1;
            yPoints[3] = _tipBounds.y;
            yPoints[4] = _tipBounds.y;
            yPoints[5] = _tipBounds.y + _tipBounds.height - 1;
            yPoints[6] = _tipBounds.y + _tipBounds.height - 1;
        }

        // Point lies beside the box vertically: arrow comes from the side
        if ((userP.y >= _tipBounds.y) && (userP.y <= _tipBounds.y + _tipBounds.height - 1))
        {
            xPoints[0] = userP.x;
            xPoints[1] = _tipBounds.x;
            xPoints[2] = _tipBounds.x;
            xPoints[3] = _tipBounds.x + _tipBounds.width - 1;
            xPoints[4] = _tipBounds.x + _tipBounds.width - 1;
            xPoints[5] = _tipBounds.x;
            xPoints[6] = _tipBounds.x;
            yPoints[0] = userP.y;
            // Arrow base sits on the box's left edge and spans from y+2 to y+8 when the point is
            // in the upper half of the box, and from y-8 to y-2 otherwise.
            yPoints[1] = userP.y + ((userP.y < _tipBounds.y + _tipBounds.height / 2d) ? 2 : -8);
            yPoints[2] = _tipBounds.y;
            yPoints[3] = _tipBounds.y;
            yPoints[4] = _tipBounds.y + _tipBounds.height - 1;
            yPoints[5] = _tipBounds.y + _tipBounds.height - 1;
            yPoints[6] = userP.y + ((userP.y < _tipBounds.y + _tipBounds.height / 2d) ? 8 : -2);
        }

        // Point 0 is left where it is, so the shadow's arrow tip stays on the marked point while
        // the rest of the outline moves 3 pixels right and down.
        for (int i=1; i<=6; i++)
        {
            xPoints[i] += shadowOffset;
            yPoints[i] += shadowOffset;
        }

        Style chartStyle = chart.getStyle();
        Font oldFont = g.getFont();
        Graphics2DFallback.strategy.setComposite(g, chartStyle.getComposite("shadow"));
        g.setFont(textStyle.getFont());
        g.setColor(chartStyle.getColor("shadow"));
        Polygon2D shadow = new Polygon2D(xPoints, yPoints, 7);
        shadow.close();
        g.fill(shadow);
        mapChartObject(tags, shadow);
        // Clearing the composite here keeps the shadow's composite from affecting the balloon and
        // text drawn next.
        Graphics2DFallback.strategy.setComposite(g, null);
        // Undoes the shadow shift so the balloon itself lies exactly on tipBounds.
        for (int i=1; i<=6; i++)
        {
            xPoints[i] -= shadowOffset;
            yPoints[i] -= shadowOffset;
        }
        g.setColor(paintStyle.getBackground());
        Polygon2D poly = new Polygon2D(xPoints, yPoints, 7);
        poly.close();
        g.fill(poly);
        mapChartObject(tags, poly);
        g.setColor(paintStyle.getForeground());
        poly = new Polygon2D(xPoints, yPoints, 7);
        poly.close();
        g.draw(poly);
        mapChartObject(tags, poly);
        g.setColor(textStyle.getColor());
        painter.paint(g, _tipBounds);
        // Restores the caller's font, which was replaced before the shadow was drawn.
        g.setFont(oldFont);
    }

    public Rectangle2D getBounds()
    {
        // bounds is assigned only in prepare, so this needs prepare to have run.
        return new Rectangle2D(bounds);
    }

    public void prepare(AbstractGraphics g)
    {
        FontMetrics fontMetrics = g.getFontMetrics(textStyle.getFont());
        Dimension textDim = painter.getMinimumSize(fontMetrics);
        Dimension tipDim = emptyPainter.getMinimumSize(fontMetrics);

        // No text: both rectangles are set to zero size, and draw makes the same width check and
        // returns.
        if (textDim.width == tipDim.width)
        {
            tipBounds = bounds = new Rectangle2D(0d, 0d, 0d, 0d);
            return;
        }

        // Width is at least 20, then both dimensions get 2 more pixels; e.g. text measuring 50x14
        // gives a 52x16 box.
        textDim.width = textDim.width >= 20 ? textDim.width : 20;
        textDim.width  += 2;
        textDim.height += 2;

        // Default placement puts the box above the point, with arrowOffset pixels of room for the
        // arrow: for point y 200 and height 16, b.y = 200 - 16 - 12 = 172.
        Rectangle2D b = new Rectangle2D(projectedLocation.x, projectedLocation.y -
            textDim.height - arrowOffset, textDim.width, textDim.height);

        // Keep the balloon inside the chart area
        if (b.y < chart.getY() + tipAreaMargin)
        {
            // Flips the box below the point: b.y becomes point.y - h - 12 + h + 24 = point.y + 12,
            // so the gap to the arrow stays 12 pixels.
            b.y = b.y + textDim.height + arrowOffset * 2;
        }

        // Clamps to the left margin first and then to the right margin, so a box wider than the
        // chart ends up aligned to the right margin.
        if (b.x < chart.getX() + tipAreaMargin)
        {
            b.x = chart.getX() + tipAreaMargin;
        }

        if (b.x + b.width > chart.getX() + chart.getWidth() - tipAreaMargin)
        {
            b.x = chart.getX() + chart.getWidth() - b.width - tipAreaMargin;
        }

        tipBounds = b;
        bounds = new Rectangle2D(b);
        bounds.add(projectedLocation);

        // Grows by the shadow offset plus one and moves up and left by one, so the area also
        // covers the offset shadow and the outline stroke.
        bounds.width    += shadowOffset + 1;
        bounds.height   += shadowOffset + 1;
        bounds.x--;
        bounds.y--;
    }

    public void reset()
    {
        // Empty text makes the next prepare and draw treat the marker as having nothing to show.
        painter.setText("");
    }

    public void setEntity(ChartEntity entity)
    {
        // Null or empty descriptions return early, keeping the previous text and chart.
        String text = ((entity.getDescription() == null) ? "" : entity.getDescription());

        if ((text == null) || (text.length() == 0)) return;

        painter.setText(text);
        // Cleared before the search so a failed lookup cannot leave the chart from an earlier
        // entity.
        chart = null;

        // Walks up the parent chain from the entity itself; the first Chart found is used for
        // placement in prepare and for style in draw.
        while (entity != null)
        {
            if ((entity instanceof Chart))
            {
                chart = ((Chart)entity);

                break;
            }

            entity = entity.getParentEntity();
        }

        if (chart == null)
        {
            throw new IllegalArgumentException("Chart entity does not have a chart parent");
        }
    }

    public void setTextAlignment(Alignment halign, Alignment valign)
    {
        // Both painters are replaced with the same alignment and margin 10, so the empty-width
        // check still works; any text already set is dropped.
        painter = new TextPainter("", halign, valign);
        emptyPainter = new TextPainter("", halign, valign);

        emptyPainter.setMargin(10);
        painter.setMargin(10);
    }
}
