/*
 * Paints chart primitives with a Style: shadows, fills (solid colour, background image, gradient,
 * hatch), outlines, focus variants and 3D surfaces. Most public entry points save the graphics'
 * stroke, rendering hints and composite plus its paint or colour. They draw any shadow pass,
 * switch to focus tags when the element is focused and the focus style defines a colour, and
 * dispatch to the private render helpers. They then restore the saved state. The helpers push
 * stroke, composite and hints from the PaintStyle onto the shared graphics object and leave them
 * set, so callers rely on the entry point's restore. Image fills clip to the primitive, lay the
 * image out by ImagePaintMode and resize it through an offscreen BufferedImage.
 */
package lt.selmera.chart.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.style.GradientStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.ImagePaintMode;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.style.tags.FocusableTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Primitive3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class ShapePainter {
	// cannot create an instance
	private ShapePainter() {
	}

	/**
	 * Builds a closed band around the outline by walking the points forward shifted by (-2,-2),
	 * then backward shifted by (+2,+2). For example, the points (10,10),(30,10) give
	 * (8,8),(28,8),(32,12),(12,12). An empty input yields a closed polygon with no points.
	 */
	public static Polygon2D calculateSelection(Polygon2D primitive) {
		final Polygon2D selectionPolygon = new Polygon2D();
		Point2D point = new Point2D();

		for (int i = 0, n = primitive.size(); i < n; i++) {
			// The same Point2D is passed back in as the target, so one instance is reused across
			// every iteration.
			point = primitive.getPoint(i, point);
			selectionPolygon.addPoint(point.x - 2, point.y - 2);
		}
		
		for (int i = primitive.size() - 1; i >= 0; i--) {
			point = primitive.getPoint(i, point);
			selectionPolygon.addPoint(point.x + 2, point.y + 2);
		}
		
		selectionPolygon.close();
		
		return selectionPolygon;
	}

	/**
	 * Image fill for the first size primitives of a list. Each primitive is drawn under its own
	 * clip, and the caller's clip is put back once at the end. Nothing happens when the style has
	 * no background image.
	 */
	private static void drawImage(AbstractGraphics graphics,
			AbstractPaintTags tags,
			ImagePaintMode imagePaintMode, List<? extends Primitive> list,
			int size, PaintStyle paintStyle) {

		final Image image = paintStyle.getBackgroundImageStyle(tags).getBackgroundImage();

		if (image != null) {
			final Rectangle2D clipBounds = graphics.getClipBounds();

			for (int i = 0; i < size; i++) {
				final Primitive p = list.get(i);

				// Copies the bounds and grows width and height by one, so the last pixel row and
				// column of the primitive are covered by the image.
				final Rectangle2D bounds = new Rectangle2D(p.getBounds2D());
			
				bounds.width+= 1;
				bounds.height+= 1;

				// make sure that bounds do not go outside primitive
				Area a = new Area(clipBounds);
				// The clip becomes the old clip intersected with the primitive's area, so the
				// image can only show inside both. A primitive that already is an Area is used
				// directly instead of being wrapped.
				a.intersect(p instanceof Area ? (Area) p : new Area(p));

				graphics.setClip(a);

				// A failure in one primitive is printed and skipped, so the remaining primitives
				// are still painted.
				try {
					renderImage(graphics, imagePaintMode, bounds, image);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Restores the clip captured before the loop, undoing the per-primitive clip set
			// above.
			graphics.setClip(clipBounds);
		}
	}

	/**
	 * Single-primitive version of the image fill above, with the same bounds growth, clip
	 * intersection and clip restore.
	 */
	private static void drawImage(AbstractGraphics g, AbstractPaintTags tags, ImagePaintMode imagePaintMode,
			Primitive primitive, PaintStyle paintStyle) {

		Image image = paintStyle.getBackgroundImageStyle(tags).getBackgroundImage();

		if (image != null) {

			final Rectangle2D clipBounds = g.getClipBounds();

			final Rectangle2D bounds = new Rectangle2D(primitive.getBounds2D());
			
			bounds.width+= 1;
			bounds.height+= 1;

			// make sure that bounds do not go outside primitive

			Area a = new Area(clipBounds);
			a.intersect(primitive instanceof Area ? (Area) primitive : new Area(primitive));

			g.setClip(a);

			try {
				renderImage(g, imagePaintMode, bounds, image);
			} catch (Exception e) {
				e.printStackTrace();
			}

			g.setClip(clipBounds);
		}
	}

	/**
	 * Returns null for a null path; otherwise reads the file through ImageIO and lets its
	 * IOException propagate.
	 */
	public static Image loadImage(String imagePath) throws IOException {
		if (imagePath == null) {
			return null;
		} else {
			return ImageIO.read(new File(imagePath));
		}
	}

	/**
	 * Returns null for a null URL; otherwise reads the image from the URL through ImageIO.
	 */
	public static Image loadImage(URL imageURL) throws IOException {
		if (imageURL == null) {
			return null;
		} else {
			return ImageIO.read(imageURL);
		}
	}

	public static void paint(AbstractGraphics g, AbstractPaintTags tags, PaintMode mode, Primitive shape,
			Style style) {
		// Delegates with MOCK_ELEMENT_INDEX as the focusable id, so focus is decided by whatever
		// PaintStyle.isFocused returns for that id.
		paint(g, tags, mode, shape, style, MOCK_ELEMENT_INDEX);
	}

	/**
	 * Focusable id passed by every overload that is called without an element index.
	 */
	private static final int MOCK_ELEMENT_INDEX = -10;

	/**
	 * Full paint in a fixed order: background shadow, fill by mode (or focus fill), foreground
	 * shadow outline, outline, then restore of stroke, hints, paint and composite. The outline is
	 * drawn last so it sits on top of the fill.
	 */
	public static void paint(AbstractGraphics g, AbstractPaintTags tags, PaintMode mode, Primitive shape,
			Style style, int focusableID) {

		// The render helpers overwrite these graphics properties and do not undo them, so they are
		// captured here and reset at the end.
		final Stroke originalStroke = g.getStroke();
		final RenderingHints originalRenderingHints = g.getRenderingHints();
		final Paint originalPaint = g.getPaint();
		final Composite originalComposite = g.getComposite();
		PaintStyle paintStyle = style.getPaintStyle();

		Primitive finalP = shape;

		// paint shadow
		if (style.getBackground("shadow") != null) {
			double tx = style.getFlag("shadow", "xoffset");
			double ty = style.getFlag("shadow", "yoffset");

			// 3D shapes cannot be shifted with translate, so a copy of their points is built
			// instead.
			boolean drawSeparatelly = shape instanceof Primitive3D;

			if (drawSeparatelly) {
				Primitive3D p3D = (Primitive3D) shape;
				Polygon3D shadowP3D = new Polygon3D();
				List<Point3D> points = p3D.get3DPoints();
				for (int i = 0, size = points.size(); i < size; i++) {
					Point3D p = points.get(i);
					// Each point is moved by (-tx,-ty), and subtracting -1 raises z by one. For
					// example, (5,5,0) with offsets (2,3) becomes (3,2,1).
					shadowP3D.addPoint(p.x - tx, p.y - ty, p.z - -1);
				}
				renderFill(g, DefaultPaintTags.SHADOW, shadowP3D, focusableID, paintStyle);
			} else {
				// 2D shadows shift the whole graphics by the offset, fill, then translate back so
				// later drawing is unaffected.
				g.translate(tx, ty);
				renderFill(g, DefaultPaintTags.SHADOW, finalP, focusableID, paintStyle);
				g.translate(-tx, -ty);
			}
		}

		// Evaluated once and reused for both the fill and the outline choice.
		final boolean focused = paintStyle.isFocused(focusableID);

		// A Polygon3D on a Graphics3D always gets a solid fill, whatever the PaintMode. The FOCUS
		// background is used only when the element is focused and that colour exists.
		if ((g instanceof Graphics3D) && ((finalP instanceof Polygon3D))) {
			if (focused && paintStyle.getBackground(FocusableTags.FOCUS) != null) {
				renderFill(g, FocusableTags.FOCUS, finalP, focusableID, paintStyle);
			} else {
				renderFill(g, tags, finalP, focusableID, paintStyle);
			}
		} else {

			switch (mode) {
			case FILL_PAINT:
				if (focused && paintStyle.getBackground(FocusableTags.FOCUS) != null) {
					renderFill(g, FocusableTags.FOCUS, finalP, focusableID, paintStyle);
				} else {
					renderFill(g, tags, finalP, focusableID, paintStyle);
				}
				break;
			case IMAGE_PAINT: {
				// Image, gradient and hatch fills apply stroke and hints only, so the graphics
				// keeps its current composite for them.
				setCommonPropertiesWithoutComposite(g, tags, focusableID, paintStyle);

				// The image layout is taken from the background image style of the same tags.
				final ImagePaintMode mode2 = paintStyle.getBackgroundImageStyle(tags).getImagePaintMode();
				drawImage(g, tags, mode2, finalP, paintStyle);
			}
				break;
			case GRADIENT_PAINT:
				setCommonPropertiesWithoutComposite(g, tags, focusableID, paintStyle);

				final GradientStyle pGradientStyle = paintStyle.getGradientStyle(tags);
				GradientPaintUtil.paint(pGradientStyle, style, mode, g, finalP);
				break;
			case HATCH_PAINT: {
				setCommonPropertiesWithoutComposite(g, tags, focusableID, paintStyle);

				final Paint hatchPaint = paintStyle.getHatchStyle(tags).getPaint();
				
				// The hatch paint is swapped in just for this fill and swapped back straight
				// after.
				final Paint prevPaint = g.getPaint();
				g.setPaint(hatchPaint);
				g.fill(finalP);
				g.setPaint(prevPaint);
				}
				break;
			default:
				// do nothing
				break;
			}
		}

		// paint shadow

		if (style.getForeground("shadow") != null) {
			// The foreground shadow is the outline drawn with SHADOW tags under the same
			// translate-and-undo offset as the 2D fill shadow.
			double tx = style.getFlag("shadow", "xoffset");
			double ty = style.getFlag("shadow", "yoffset");
			g.translate(tx, ty);
			renderOutline(g, DefaultPaintTags.SHADOW, finalP, paintStyle, focusableID);
			g.translate(-tx, -ty);
		}

		// The tags switch to FOCUS only here, after the fill, so the fill above still used its own
		// choice.
		if (focused && paintStyle.getForeground(FocusableTags.FOCUS) != null) {
			tags = FocusableTags.FOCUS;
		}

		renderOutline(g, tags, finalP, paintStyle, focusableID);

		// Puts back the four properties saved at the start. The colour is not saved, so the last
		// colour set by a helper stays on the graphics.
		g.setStroke(originalStroke);
		g.setRenderingHints(originalRenderingHints);
		g.setPaint(originalPaint);
		g.setComposite(originalComposite);
	}

	public static void paintFill(AbstractGraphics g, AbstractPaintTags tags, PaintMode mode, Primitive shape,
			Style style) {
		// Delegates with MOCK_ELEMENT_INDEX and discards the painted result.
		paintFill(g, tags, mode, shape, style, MOCK_ELEMENT_INDEX);
	}
	
	/**
	 * Same shadow and fill steps as paint, but with no outline. It returns false only when an
	 * unfocused solid fill found no background colour. Focused fills, image, gradient, hatch and
	 * unknown modes all return true.
	 */
	public static boolean paintFill(AbstractGraphics g, AbstractPaintTags tags, PaintMode mode, Primitive shape,
			Style style, int focusableID) {

		final Stroke originalStroke = g.getStroke();
		final RenderingHints originalRenderingHints = g.getRenderingHints();
		final Paint originalPaint = g.getPaint();
		final Composite originalComposite = g.getComposite();
		PaintStyle paintStyle = style.getPaintStyle();

		Primitive finalP = shape;

		// paint shadow
		if (style.getBackground("shadow") != null) {
			double tx = style.getFlag("shadow", "xoffset");
			double ty = style.getFlag("shadow", "yoffset");

			boolean drawSeparatelly = shape instanceof Primitive3D;

			if (drawSeparatelly) {
				Primitive3D p3D = (Primitive3D) shape;
				Polygon3D shadowP3D = new Polygon3D();
				List<Point3D> points = p3D.get3DPoints();
				for (int i = 0, size = points.size(); i < size; i++) {
					Point3D p = points.get(i);
					shadowP3D.addPoint(p.x - tx, p.y - ty, p.z - -1);
				}
				renderFill(g, DefaultPaintTags.SHADOW, shadowP3D, focusableID, paintStyle);
			} else {
				g.translate(tx, ty);
				renderFill(g, DefaultPaintTags.SHADOW, finalP, focusableID, paintStyle);
				g.translate(-tx, -ty);
			}
		}

		boolean painted = true;

		if ((g instanceof Graphics3D) && ((finalP instanceof Polygon3D))) {
			// When focused, FOCUS tags replace the caller's tags only if a focus background
			// exists, and the result counts as painted either way.
			if (paintStyle.isFocused(focusableID)) {
				if (paintStyle.getBackground(FocusableTags.FOCUS) != null) {
					tags = FocusableTags.FOCUS;
				}

				renderFill(g, tags, finalP, focusableID, paintStyle);
				painted = true;
			} else {
				painted = renderFill(g, tags, finalP, focusableID, paintStyle);
			}
		} else {
			switch (mode) {
			case FILL_PAINT:
				if (paintStyle.isFocused(focusableID)) {
					if (paintStyle.getBackground(FocusableTags.FOCUS) != null) {
						tags = FocusableTags.FOCUS;
						renderFill(g, tags, finalP, focusableID, paintStyle);
					} else {
						renderFill(g, tags, finalP, focusableID, paintStyle);
					}

					painted = true;
				} else {
					painted = renderFill(g, tags, finalP, focusableID, paintStyle);
				}
				break;
			case IMAGE_PAINT: {
				setCommonPropertiesWithoutComposite(g, tags, focusableID, paintStyle);

				final ImagePaintMode mode2 = paintStyle.getBackgroundImageStyle(tags).getImagePaintMode();
				drawImage(g, tags, mode2, finalP, paintStyle);
			}
				break;
			case GRADIENT_PAINT:
				setCommonPropertiesWithoutComposite(g, tags, focusableID, paintStyle);

				final GradientStyle pGradientStyle = paintStyle.getGradientStyle(tags);
				GradientPaintUtil.paint(pGradientStyle, style, mode, g, finalP);
				break;
			case HATCH_PAINT: {
				setCommonPropertiesWithoutComposite(g, tags, focusableID, paintStyle);

				final Paint hatchPaint = paintStyle.getHatchStyle(tags).getPaint();
				
				final Paint prevPaint = g.getPaint();
				g.setPaint(hatchPaint);
				g.fill(finalP);
				g.setPaint(prevPaint);
			}
				break;
			default:
				// do nothing
				break;
			}
		}
		
		g.setStroke(originalStroke);
		g.setRenderingHints(originalRenderingHints);
		g.setPaint(originalPaint);
		g.setComposite(originalComposite);
		
		return painted;
	}
	
	/**
	 * List version of paintFill that paints only the first size elements. The 3D path is chosen
	 * from the first element alone: a Graphics3D whose list starts with a Primitive3D treats every
	 * element as a Primitive3D.
	 */
	public static boolean paintFills(AbstractGraphics g, AbstractPaintTags tags, PaintMode mode, List<? extends Primitive> list, int size, Style style, int focusableID) {

		// An empty list or a size of zero makes contains3D false, so no element is read.
		boolean contains3D = (g instanceof Graphics3D) && size > 0 && list.get(0) instanceof Primitive3D;
		final Stroke originalStroke = g.getStroke();
		final RenderingHints originalRenderingHints = g.getRenderingHints();
		final Paint originalPaint = g.getPaint();
		final Composite originalComposite = g.getComposite();
		PaintStyle paintStyle = style.getPaintStyle();

		// paint shadow
		if (style.getBackground("shadow") != null) {
			double tx = style.getFlag("shadow", "xoffset");
			double ty = style.getFlag("shadow", "yoffset");

			if (contains3D) {
				for (int j = 0; j < size; j++) {
					// Each element is cast to Primitive3D, relying on the first-element check for
					// the whole list.
					Primitive3D p3D = (Primitive3D) list.get(j);
					Polygon3D shadowP3D = new Polygon3D();
					List<Point3D> points = p3D.get3DPoints();
					for (int i = 0, n = points.size(); i < n; i++) {
						Point3D p = points.get(i);
						shadowP3D.addPoint(p.x - tx, p.y - ty, p.z - -1);
					}
					renderFill(g, DefaultPaintTags.SHADOW, shadowP3D, focusableID, paintStyle);
				}
			} else {
				// One translate wraps the whole 2D shadow loop instead of one per primitive.
				g.translate(tx, ty);
				for(int j=0; j<size; j++){
					Primitive p = list.get(j);
					renderFill(g, DefaultPaintTags.SHADOW, p, focusableID, paintStyle);
				}
				
				g.translate(-tx, -ty);
			}
		}

		boolean painted = true;

		if (contains3D) {
			if (paintStyle.isFocused(focusableID)) {
				if (paintStyle.getBackground(FocusableTags.FOCUS) != null) {
					tags = FocusableTags.FOCUS;
				}

				// The list overload of renderFill lets a Graphics3D fill the whole batch in one
				// call.
				renderFill(g, tags, list, size, focusableID, paintStyle);
				painted = true;
			} else {
				painted = renderFill(g, tags, list, size, focusableID, paintStyle);
			}
		} else {
			switch (mode) {
			case FILL_PAINT:
				if (paintStyle.isFocused(focusableID)) {
					if (paintStyle.getBackground(FocusableTags.FOCUS) != null) {
						tags = FocusableTags.FOCUS;
						renderFill(g, tags, list, size, focusableID, paintStyle);
					} else {
						renderFill(g, tags, list, size, focusableID, paintStyle);
					}

					painted = true;
				} else {
					painted = renderFill(g, tags, list, size, focusableID, paintStyle);
				}
				break;
			case IMAGE_PAINT: {
				setCommonPropertiesWithoutComposite(g, tags, focusableID, paintStyle);

				final ImagePaintMode mode2 = paintStyle.getBackgroundImageStyle(tags).getImagePaintMode();
				drawImage(g, tags, mode2, list, size, paintStyle);
			}
				break;
			case GRADIENT_PAINT:
				setCommonPropertiesWithoutComposite(g, tags, focusableID, paintStyle);

				final GradientStyle pGradientStyle = paintStyle.getGradientStyle(tags);
				// The gradient is painted separately for each primitive, so each gets its own
				// gradient layout.
				for(int i=0; i<size; i++){
					GradientPaintUtil.paint(pGradientStyle, style, mode, g, list.get(i));
				}
				break;
			case HATCH_PAINT: {
				setCommonPropertiesWithoutComposite(g, tags, focusableID, paintStyle);

				final Paint hatchPaint = paintStyle.getHatchStyle(tags).getPaint();
				
				final Paint prevPaint = g.getPaint();
				g.setPaint(hatchPaint);
				
				// The hatch paint is set once and every primitive is filled with it before the
				// previous paint returns.
				for(int i=0; i<size; i++){
					g.fill(list.get(i));
				}
				
				g.setPaint(prevPaint);
			}
				break;
			default:
				// do nothing
				break;
			}
		}

		g.setStroke(originalStroke);
		g.setRenderingHints(originalRenderingHints);
		g.setPaint(originalPaint);
		g.setComposite(originalComposite);
		
		return painted;
	}

	public static void paintOutline(AbstractGraphics g, AbstractPaintTags tags, Primitive shape, Style style) {
		paintOutline(g, tags, shape, style, MOCK_ELEMENT_INDEX);
	}
	
	/**
	 * Draws the shadow outline and then the outline. It saves and restores colour rather than
	 * paint, because outlines set only colour, stroke, hints and composite.
	 */
	public static void paintOutline(AbstractGraphics g, AbstractPaintTags tags, Primitive shape, Style style, int idx) {

		final Color originalColor = g.getColor();
		final Stroke originalStroke = g.getStroke();
		final RenderingHints originalRenderingHints = g.getRenderingHints();
		final Composite originalComposite = g.getComposite();
		PaintStyle paintStyle = style.getPaintStyle();

		Primitive finalP = shape;

		// paint shadow

		if (style.getForeground("shadow") != null) {
			double tx = style.getFlag("shadow", "xoffset");
			double ty = style.getFlag("shadow", "yoffset");
			g.translate(tx, ty);
			renderOutline(g, DefaultPaintTags.SHADOW, finalP, paintStyle, idx);		
			g.translate(-tx, -ty);
		}

		/*
		 * If focused and focusStyle set, use it
		 * else use the default style passed
		 */
		if (paintStyle.isFocused(idx) && paintStyle.getForeground(FocusableTags.FOCUS) != null) {
			tags = FocusableTags.FOCUS;
		}

		renderOutline(g, tags, finalP, paintStyle, idx);

		g.setColor(originalColor);
		g.setStroke(originalStroke);
		g.setRenderingHints(originalRenderingHints);
		g.setComposite(originalComposite);
	}

	/**
	 * Delegates with MOCK_ELEMENT_INDEX as the focusable index.
	 */
	public static void paintOutlines(AbstractGraphics g, AbstractPaintTags tags, List<? extends Primitive> list, int size, Style style) {
		paintOutlines(g, tags, list, size, style, MOCK_ELEMENT_INDEX);
	}

	/**
	 * Batch outline for the first size primitives, with colours resolved once up front. The
	 * outline colour comes from the given tags only and never switches to FOCUS.
	 */
	public static void paintOutlines(AbstractGraphics g, AbstractPaintTags tags, List<? extends Primitive> list, int size, Style style, int focusableIndex) {

		PaintStyle paintStyle = style.getPaintStyle();
		Color shadowForeground = style.getForeground("shadow");
		Color paintStyleForeground = paintStyle.getForeground(tags);

		// Returns before touching the graphics when there is neither a shadow nor an outline
		// colour.
		if (shadowForeground == null && paintStyleForeground == null) {
			return;
		}

		final Color originalColor = g.getColor();;
		final Stroke originalStroke = g.getStroke();
		final RenderingHints originalRenderingHints = g.getRenderingHints();
		final Composite originalComposite = g.getComposite();

		if(shadowForeground != null){
			// SHADOW tag properties are set before the shadow pass, and the given tags are set
			// again before the main pass so the two passes do not share strokes.
			setCommonProperties(g, DefaultPaintTags.SHADOW, focusableIndex, paintStyle);
			g.setColor(shadowForeground);
			double tx = style.getFlag("shadow", "xoffset");
			double ty = style.getFlag("shadow", "yoffset");
			g.translate(tx, ty);
			
			for(int i=0; i<size; i++){
				g.draw(list.get(i));
			}

			g.translate(-tx, -ty);			
		}

		if(paintStyleForeground != null){
			setCommonProperties(g, tags, focusableIndex, paintStyle);
			g.setColor(paintStyleForeground);

			for(int i=0; i<size; i++){
				g.draw(list.get(i));
			}
		}
		
		g.setColor(originalColor);
		g.setStroke(originalStroke);
		g.setRenderingHints(originalRenderingHints);
		g.setComposite(originalComposite);
	}

	/**
	 * Fills 3D surface polygons. In hatch mode the whole list goes to Graphics3D in one call.
	 * Otherwise polygons are filled one by one with the colour at the same index, so colors needs
	 * at least as many entries as polygons.
	 */
	public static void paintSurface(AbstractGraphics g, AbstractPaintTags tags, ArrayList<Polygon3D> polygons, ArrayList<Color> colors, PaintMode prevMode, Style style) {
		final PaintStyle paintStyle = style.getPaintStyle();
		final Stroke originalStroke = g.getStroke();
		final RenderingHints originalRenderingHints = g.getRenderingHints();
		final Paint originalPaint = g.getPaint();
		final Composite originalComposite = g.getComposite();
		// Stroke, composite and hints come from the FOCUS tags with id 20, not from the given
		// tags.
		setCommonProperties(g, FocusableTags.FOCUS, 20, paintStyle);

		// The hatch branch casts g to Graphics3D, so it requires a Graphics3D or the cast throws.
		if (prevMode == PaintMode.HATCH_PAINT) {
			final Paint hatchPaint = paintStyle.getHatchStyle(tags).getPaint();
			
			final Paint prevPaint = g.getPaint();
			g.setPaint(hatchPaint);
			((Graphics3D) g).fill(polygons, polygons.size());
			g.setPaint(prevPaint);
		} else {
			final int size = polygons.size();

			for (int i = 0; i < size; i++) {
				final Color paintStyleColor = colors.get(i);
				g.setColor(paintStyleColor);
				g.fill(polygons.get(i));
			}
		}
		g.setStroke(originalStroke);
		g.setRenderingHints(originalRenderingHints);
		g.setPaint(originalPaint);
		g.setComposite(originalComposite);
	}

	/**
	 * Draws the outline of every surface polygon in one Graphics3D call. It returns before saving
	 * or changing anything when the tags have no foreground colour.
	 */
	public static void paintSurfaceFrame(AbstractGraphics g, AbstractPaintTags tags, ArrayList<Polygon3D> polygons, Style style) {
		final PaintStyle paintStyle = style.getPaintStyle();
		final Color foreground = paintStyle.getForeground(tags);

		if (foreground == null) {
			return;
		}

		final Color originalColor = g.getColor();
		final Stroke originalStroke = g.getStroke();
		final RenderingHints originalRenderingHints = g.getRenderingHints();
		final Composite originalComposite = g.getComposite();
		// An id of -1 is passed, so focus is decided by isFocused(-1).
		setCommonProperties(g, tags, -1, paintStyle);
		g.setColor(foreground);
		((Graphics3D) g).draw(polygons, polygons.size());
		g.setColor(originalColor);
		g.setStroke(originalStroke);
		g.setRenderingHints(originalRenderingHints);
		g.setComposite(originalComposite);
	}

	//--=====================================================================================================
	
	/*
	 * Private methods
	 */
	
	//--=====================================================================================================
	
	private static boolean renderFill(AbstractGraphics g, AbstractPaintTags typedTags, List<? extends Primitive> list, int size, int focusableID,
			PaintStyle paintStyle) {
		// Solid fill of the first size primitives with the tags' background colour. A Graphics3D
		// fills them in one call, and other graphics fill them one at a time. Returns false
		// without touching the graphics when there is no background colour.
		Color color = paintStyle.getBackground(typedTags);

		if (color != null) {
			setCommonProperties(g, typedTags, focusableID, paintStyle);
			g.setColor(color);

			if (g instanceof Graphics3D) {
				((Graphics3D) g).fill(list, size);
			} else {
				for (int i = 0, n = size; i < n; i++) {
					final Primitive p = list.get(i);
					g.fill(p);
				}
			}
			
			return true;
		} else {			
			return false;
		}
	}
	
	/**
	 * Single-primitive solid fill. Returns whether a background colour existed and was used.
	 */
	private static boolean renderFill(AbstractGraphics g, AbstractPaintTags typedTags, Primitive finalP, int focusableID,
			PaintStyle paintStyle) {
		Color color = paintStyle.getBackground(typedTags);

		if (color != null) {
			setCommonProperties(g, typedTags, focusableID, paintStyle);
			g.setColor(color);
			g.fill(finalP);
			return true;
		} else {			
			return false;
		}
	}

	
	/**
	 * Lays the image out inside box b according to the mode. Tiling loops run while the start is
	 * at or before the far edge, so the last tile can overhang and is trimmed by the clip set by
	 * the caller.
	 */
	private static void renderImage(AbstractGraphics g, ImagePaintMode pPaintMode, Rectangle2D b, Image image) {
		Image pImage;
		if (image == null) {
			throw new RuntimeException("Background image should be an instance of BufferedImage");
		}

		int w = image.getWidth(null);
		int h = image.getHeight(null);
		Dimension pImageSize = new Dimension(w, h);

		if (pPaintMode == ImagePaintMode.TILE) {
			// TILE repeats the image unscaled across both axes. For example, a box at x=0 of width
			// 101 with a 40-wide image places tiles at x=0, 40 and 80.
			for (double y = b.y; y <= b.y + b.height; y += pImageSize.height) {
				for (double x = b.x; x <= b.x + b.width; x += pImageSize.width) {
					g.drawImage(image, x, y, null);
				}
			}
		} else if (pPaintMode == ImagePaintMode.TILE_STRETCH_Y) {
			// TILE_STRETCH_Y stretches the image to the box height and steps by the original
			// width, which the resized image keeps.
			pImage = resizedImage(image, image.getWidth(null), (int) b.height);
			for (double x = b.x; x <= b.x + b.width; x += pImageSize.width) {
				g.drawImage(pImage, x, b.y, null);
			}
		} else if (pPaintMode == ImagePaintMode.TILE_STRETCH_X) {
			pImage = resizedImage(image, (int) b.width, image.getHeight(null));

			for (double y = b.y; y <= b.y + b.height; y += pImageSize.height) {
				g.drawImage(pImage, b.x, y, null);
			}
		} else if (pPaintMode == ImagePaintMode.TILE_STRETCH_XY) {
			// TILE_STRETCH_XY scales to the shorter box side while keeping the aspect ratio, then
			// tiles along the longer side. For example, a 40x20 image in a 100x10 box becomes
			// 20x10 tiles at 20-unit steps.
			if (b.height < b.width) {
				Dimension size2 = new Dimension((int) (pImageSize.width / ((double) pImageSize.height / (double) b.height)), (int) b.height);
				pImage = resizedImage(image, (int) size2.width, (int) size2.height);
				for (double x = b.x; x <= b.x + b.width; x += size2.width) {
					g.drawImage(pImage, x, b.y, null);
				}
			} else {
				Dimension size2 = new Dimension((int) b.width, (int) (pImageSize.height / ((double) pImageSize.width / (double) b.width)));
				pImage = resizedImage(image, (int) size2.width, (int) size2.height);
				for (double y = b.y; y <= b.y + b.height; y += size2.height) {
					g.drawImage(pImage, b.x, y, null);
				}
			}
		} else if (pPaintMode == ImagePaintMode.STRETCH) {
			// STRETCH returns early on a zero-sized box or clip, which would otherwise give
			// infinite ratios or an empty resize.
			if (b.width == 0 || b.height == 0) {
				return;
			}

			int imageWidth = image.getWidth(null);
			int imageHeight = image.getHeight(null);

			Rectangle2D clip = g.getClipBounds();

			if (clip.width == 0 || clip.height == 0) {
				return;
			}
			
			// Ratios give image pixels per box unit. For example, a 200-pixel-wide image over a
			// 100-wide box gives rw=2.
			double rw = imageWidth / b.width;
			double rh = imageHeight / b.height;

			int remW = 0;
			int remH = 0;

			// The part of the box at negative coordinates is converted to image pixels to crop
			// from the left or top. For example, b.x=-50 with rw=2 crops 100 pixels.
			if (b.x < 0) {
				remW = (int) (-b.x * rw);
			}

			if (b.y < 0) {
				remH = (int) (-b.y * rh);
			}

			double rrw = rw;
			double rrh = rh;

			// After the leading crop, anything left beyond what the clip spans is trimmed from the
			// right or bottom. In the example, 100 remaining pixels minus a 40-wide clip times 2
			// (80) leaves 20 to trim, so the sub-image is 80 pixels wide. If the remainder does
			// not exceed the clip span, nothing is trimmed.
			int remmW = imageWidth - remW;
			int remmH = imageHeight - remH;

			if (remmW > (int) (clip.width * rrw)) {
				remmW -= (int) (clip.width * rrw);
			} else{
				remmW = 0;
			}

			if (remmH > (int) (clip.height * rrh)) {
				remmH -= (int) (clip.height * rrh);
			} else{
				remmH = 0; 
			}
			
			// When no cropping is needed the original image is used, avoiding a BufferedImage
			// copy.
			if(remW == 0.0 && remH == 0.0 && remmW == 0.0 && remmH == 0.0){
				pImage = image;
			}else{
				pImage = toBufferedImage(image).getSubimage(remW, remH, imageWidth - remW - remmW, imageHeight - remH - remmH);
			}
			
			// The cropped part is resized to the clip and drawn at the clip origin, so only the
			// visible portion is stretched.
			pImage = resizedImage(pImage, (int) clip.width, (int) clip.height);
			g.drawImage(pImage, clip.x, clip.y, null);
		} else {
			// The default position centres the image, using integer halves of its size. For
			// example, a 20-wide image in a box at x=0 of width 101 lands at 50.5-10 = 40.5.
			double x = b.width / 2 - pImageSize.width / 2 + b.x;
			double y = b.height / 2 - pImageSize.height / 2 + b.y;

			if (pPaintMode == ImagePaintMode.SIMPLE_EAST) {
				x = b.x + b.width - image.getWidth(null);
				y = b.y;
			} else if (pPaintMode == ImagePaintMode.SIMPLE_SOUTH) {
				x = b.x + b.width / 2 - image.getWidth(null) / 2;
				y = b.y + b.height - image.getHeight(null);
			} else if (pPaintMode == ImagePaintMode.SIMPLE_WEST) {
				x = b.x;
				y = b.y;
			} else if (pPaintMode == ImagePaintMode.SIMPLE_NORTH) {
				x = b.x + b.width / 2 - image.getWidth(null) / 2;
				y = b.y;
			} else {
				// In the fallback mode an image larger than the box on an axis is aligned to the
				// box's left or top edge on that axis instead of being centred.
				if (image.getWidth(null) > b.width || image.getHeight(null) > b.height) {
					if (image.getWidth(null) > b.width) {
						x = b.x;
					}
					if (image.getHeight(null) > b.height) {
						y = b.y;
					}
				}
			}

			g.drawImage(image, x, y, null);
		}
	}

	/**
	 * Draws the outline only when the tags define a foreground colour, applying stroke, composite
	 * and hints first.
	 */
	private static void renderOutline(AbstractGraphics g, AbstractPaintTags typedTags, Primitive finalP, PaintStyle paintStyle, int focusableID) {
		Color color = paintStyle.getForeground(typedTags);

		if (color != null) {
			setCommonProperties(g,typedTags, focusableID, paintStyle);
			g.setColor(color);
			g.draw(finalP);
		}
	}

	/**
	 * Draws the image scaled into a new ARGB buffer of exactly width by height using bilinear
	 * interpolation, then disposes the buffer's graphics.
	 */
	private static BufferedImage resizedImage(Image pImage, int width, int height) {
		BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resizedImage.createGraphics();
		
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(pImage, 0, 0, width, height, null);

		g.dispose();

		return resizedImage;
	}

	/**
	 * For a focused id the composite comes from FOCUS and falls back to the given tags, while the
	 * stroke comes only from FOCUS. Unfocused ids use the tags for both. Rendering hints always
	 * come from the given tags. Any null value leaves the current graphics setting in place.
	 */
	private static void setCommonProperties(AbstractGraphics graphics, AbstractPaintTags tags, int idx, PaintStyle paintStyle) {

		if (paintStyle.isFocused(idx)) {
			Composite composite = paintStyle.getComposite(FocusableTags.FOCUS);
			if (composite == null) {
				composite = paintStyle.getComposite(tags);
			}
			if (composite != null) {
				graphics.setComposite(composite);
			}

			Stroke pStroke = paintStyle.getStroke(FocusableTags.FOCUS);
			if (pStroke != null) {			
				graphics.setStroke(pStroke);
			}
		} else {
			Stroke pStroke = paintStyle.getStroke(tags);
			if (pStroke != null) {			
				graphics.setStroke(pStroke);
			}

			Composite composite = paintStyle.getComposite(tags);
			if (composite != null) {
				graphics.setComposite(composite);
			}
		}

		RenderingHints pRenderingHints = paintStyle.getRenderingHints(tags);
		if (pRenderingHints != null) {			
			graphics.setRenderingHints(pRenderingHints);
		}
	}

	/**
	 * Same stroke and hint selection as setCommonProperties, but it never changes the composite.
	 */
	private static void setCommonPropertiesWithoutComposite(AbstractGraphics graphics, AbstractPaintTags tags, int idx, PaintStyle paintStyle) {
		if (paintStyle.isFocused(idx)) {
			Stroke pStroke = paintStyle.getStroke(FocusableTags.FOCUS);
			if (pStroke != null) {			
				graphics.setStroke(pStroke);
			}
		} else {
			Stroke pStroke = paintStyle.getStroke(tags);
			if (pStroke != null) {			
				graphics.setStroke(pStroke);
			}
		}

		RenderingHints pRenderingHints = paintStyle.getRenderingHints(tags);
		if (pRenderingHints != null) {			
			graphics.setRenderingHints(pRenderingHints);
		}
	}

	/**
	 * Returns the same instance if it already is a BufferedImage. Otherwise it copies the image
	 * into a new ARGB buffer so getSubimage can be used on it.
	 */
	private static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}

		// Create a buffered image with transparency
		BufferedImage bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);

		// Draw the image on to the buffered image
		Graphics2D bGr = bimage.createGraphics();
		bGr.drawImage(image, 0, 0, null);
		bGr.dispose();

		// Return the buffered image
		return bimage;
	}
}
