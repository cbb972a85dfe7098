/*
 * Software rasterizer that draws 3D chart primitives into an in-memory colour array, alongside a
 * parallel float depth buffer and, when enabled, an int buffer of object ids that getIdAt reads
 * back. setSize records the buffer dimensions and marks the buffers stale. prepare then
 * reallocates them if needed and clears colour to 0xffffff, depth to positive infinity and ids to
 * -1, so it has to run before any render call. renderFace splits a face into one or two triangles
 * for the flat or Gouraud setup; each setup cuts its triangle at the middle vertex and hands both
 * halves to a span filler. renderLine clips and routes to a plain or fractional-weight line
 * walker, renderText stamps a scratch text image back as a coverage mask, and getImage copies the
 * colour array into the output image.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The scratch vertices, rectangles, text image and line row held in fields are overwritten by each
 * triangle, line and text call, so calls on one instance must not overlap.
 */
final class Rasterizer {
	/**
	 * An opaque pixel is written only when its depth is below the stored depth minus 0.2, so a
	 * fragment at exactly the stored depth keeps what was drawn first; against a cleared pixel
	 * (infinity) any finite depth passes.
	 */
	private static final float Z_BUFFER_TOLERANCE = -0.2f; // for opaque polygons
	/**
	 * A line pixel passes when its depth is at most the stored depth plus 3, so a line lying up to
	 * 3 depth units behind a face it runs along is still drawn.
	 */
	private static final float Z_BUFFER_TOLERANCE_LINES = 3.0f; // for lines
	/**
	 * A transparent pixel blends when its depth is within 2 past the stored depth; the Gouraud
	 * filler accepts exactly stored + 2 while the flat filler requires strictly less, and neither
	 * writes depth.
	 */
	private static final float Z_BUFFER_TOLERANCE_TRANSPARENT = 2.0f; // for transparent
																		// objects
	private final int CLEAR_COLOR = 0xffffff;
	/**
	 * Positive infinity makes every finite depth nearer than a cleared pixel, both in the opaque
	 * test and in the line test (infinity + 3 is still infinity).
	 */
	private final float zClearValue = Float.POSITIVE_INFINITY;
	/**
	 * Buffer size in supersampled pixels: triangle and line setups multiply incoming x and y by
	 * the antialiasing factor before comparing against these, while clipLine and renderLine divide
	 * these by the factor instead.
	 */
	private int width, height;

	/**
	 * Row-major like pixels (index y * width + x); held only while selection is enabled and set to
	 * null when it is turned off, so every write is guarded by selectionBufferEnabled.
	 */
	private int[] selectionBuffer;
	/**
	 * Row-major colour buffer, index y * width + x, copied into image by getImage.
	 */
	private int[] pixels;
	/**
	 * Smaller stored values are nearer: opaque fills replace a pixel only when the new depth is
	 * lower, and isZLessOrEqual tests against it without tolerance.
	 */
	private float[] zBuffer;
	private BufferedImage image;
	/**
	 * Set by setSize and cleared by prepare once it has reallocated the buffers at the new size.
	 */
	private boolean needsBufferUpdate;
	/**
	 * Lighting table taken from the lightmap; flatTriangleLitColor indexes it with a row and a
	 * column each in 0..254, so the table needs at least 256 * 254 + 255 = 65279 entries.
	 */
	private int[] diffuse;

	/**
	 * Row buffer for renderImageMask, grown whenever a mask row is wider than it and otherwise
	 * reused.
	 */
	private int[] tempLinePixels;

	/**
	 * Scratch image that text is drawn into; prepareForText only replaces it with a larger one, so
	 * it can stay bigger than the current text.
	 */
	private BufferedImage tempTextImage;
	private Graphics2D tempTextImageGraphics;
	private boolean selectionBufferEnabled;
	/**
	 * Background fill for the scratch text image; its low byte of 0 marks pixels that
	 * renderImageMask skips as uncovered.
	 */
	private Color tempTextColorKey = new Color(0);
	/**
	 * Text is drawn in white so that each pixel's low byte carries its coverage from 0 to 255.
	 */
	private Color tempTextColor = new Color(0xffffff);

	/**
	 * Receive the scaled positions in renderFlatTriangle so the caller's vertices are not changed
	 * by the supersampling scale.
	 */
	private Vertex tempRenderVertex1 = new Vertex();
	private Vertex tempRenderVertex2 = new Vertex();
	private Vertex tempRenderVertex3 = new Vertex();
	/**
	 * Bounding box of the current line and the screen rectangle it is tested against in
	 * renderLine, refilled on each call.
	 */
	private Rectangle2D lineClipTempRect = new Rectangle2D();
	private Rectangle2D lineClipTempScreenRect = new Rectangle2D();

	/**
	 * No buffers exist until setSize and prepare have run.
	 */
	Rasterizer() {
	}

	/**
	 * Seeds element 0 and lets fillArrayWithFirstValue spread it over the remaining length - 1
	 * elements.
	 */
	private void clearColorBuffer() {
		pixels[0] = CLEAR_COLOR;
		fillArrayWithFirstValue(pixels, pixels.length - 1);
	}

	private void clearIdBuffer() {
		if (selectionBufferEnabled) {
			// -1 marks pixels drawn by no object; getIdAt returns the same value for positions
			// outside the buffer.
			selectionBuffer[0] = -1;
			fillArrayWithFirstValue(selectionBuffer, selectionBuffer.length - 1);
		}
	}

	private void clearZBuffer() {
		zBuffer[0] = zClearValue;
		fillArrayWithFirstValue(zBuffer, zBuffer.length - 1);
	}

	/**
	 * Clips the line in place to the unscaled screen box 0..width/ssaaFactor-1 and
	 * 0..height/ssaaFactor-1: first along x, then along y, interpolating the other coordinates
	 * along the slope. It returns false when the line lies wholly off one side after either pass.
	 * The vertices returned by getCopy are installed on the line before any coordinate is edited,
	 * and the clipped coordinates remain on the line for the caller to draw.
	 */
	private boolean clipLine(Line line, int ssaaFactor) {
		line.setVertices(line.vertex1.getCopy(), line.vertex2.getCopy());
		Vertex a = line.vertex1;
		Vertex b = line.vertex2;
		// Example: width 800 with factor 2 gives a last usable column of 399.
		double cxMax = (double) (width / ssaaFactor) - 1;
		double cyMax = (double) (height / ssaaFactor) - 1;
		Vertex temp;
		double dx, dy;
		Vector3d p1, p2;
		double m1, m2;

		// Orders the endpoints by x so p1 is the left end and p2 the right end for the x clip.
		if ((a.vec.x > b.vec.x)) {
			temp = a;
			a = b;
			b = temp;
		}

		p1 = a.vec;
		p2 = b.vec;
		// A vertical line would divide by zero; sanatizeZero turns dx 0 into 1e-7 so the slopes
		// become large but finite.
		dx = sanatizeZero(p2.x - p1.x);
		m1 = (p2.y - p1.y) / dx;
		m2 = (p2.z - p1.z) / dx;

		// Moves the left end to x = 0 along the line; example p1 = (-10, 5), p2 = (10, 25) gives
		// m1 = 1 and p1 becomes (0, 15).
		if (p1.x < 0) {
			dx = -p1.x;
			p1.y = p1.y + m1 * dx;
			p1.z = p1.z + m2 * dx;
			p1.x = p1.x + dx;
		}
		if (p2.x > cxMax) {
			dx = p2.x - cxMax;
			p2.y = p2.y - m1 * dx;
			p2.z = p2.z - m2 * dx;
			p2.x = p2.x - dx;
		}

		// After the x clip, both ends above the top or both below the bottom means nothing is
		// visible.
		if (((p1.y < 0) && (p2.y < 0))) {
			return false;
		}
		if (((p1.y > cyMax) && (p2.y > cyMax))) {
			return false;
		}

		// Reorders by y so the same walk can clip the top and bottom edges; a and b may now be
		// swapped compared with the x pass.
		if (a.vec.y > b.vec.y) {
			temp = b;
			b = a;
			a = temp;
		}

		p1 = a.vec;
		p2 = b.vec;
		dy = sanatizeZero(p2.y - p1.y);
		m1 = (p2.x - p1.x) / dy;
		m2 = (p2.z - p1.z) / dy;

		if (p1.y < 0) {
			dy = -p1.y;
			p1.x = p1.x + m1 * dy;
			p1.z = p1.z + m2 * dy;
			p1.y = p1.y + dy;
		}
		if (p2.y > cyMax) {
			dy = p2.y - cyMax;
			p2.x = p2.x - m1 * dy;
			p2.z = p2.z - m2 * dy;
			p2.y = p2.y - dy;
		}

		// The y clip can push x outside the box again, so the line is rejected if both ends end up
		// on the same side.
		if (((p1.x < 0) && (p2.x < 0))) {
			return false;
		}
		if (((p1.x > cxMax) && (p2.x > cxMax))) {
			return false;
		}

		return true;
	}

	/**
	 * Draws the scanlines of a Gouraud shaded triangle part.
	 */
	private void drawRasterTriangleSpan(double x1, double dxLeft, double x2, double dxRight, double z1, double dzLeft, double z2, double dzRight, int y0, int y1, double r1, double drLeft, double r2, double drRight, double g1, double dgLeft, double g2, double dgRight, double b1, double dbLeft, double b2, double dbRight, int transparency, int objectId, boolean isDepthTest) {
		// Fills rows y0..y1 between two edges that start at x1 and x2 and move by dxLeft and
		// dxRight per row, interpolating depth and the 0..1 colour channels down both edges and
		// then across each span. Each row covers columns ceil(left) through floor(right).
		final int xRes = width;
		final int yRes = height;

		int yTop = y0;
		int yBottom = y1;

		int[] dstImage = pixels;
		final float[] dstDepth = zBuffer;

		// The edges are swapped so the first one is left; when both start at the same x, the one
		// that moves further left on the next row becomes the left edge. Example: x1 = x2 = 10,
		// dxLeft = 1, dxRight = -1 gives 11 > 9, so they swap.
		if (((x1 == x2) && (((x1 + dxLeft) > (x2 + dxRight)))) || (x1 > x2)) {
			double temp;

			// swap x and z
			temp = x1;
			x1 = x2;
			x2 = temp;
			temp = dxLeft;
			dxLeft = dxRight;
			dxRight = temp;
			temp = z1;
			z1 = z2;
			z2 = temp;
			temp = dzLeft;
			dzLeft = dzRight;
			dzRight = temp;

			// swap r
			temp = r1;
			r1 = r2;
			r2 = temp;
			temp = drLeft;
			drLeft = drRight;
			drRight = temp;

			// swap g
			temp = g1;
			g1 = g2;
			g2 = temp;
			temp = dgLeft;
			dgLeft = dgRight;
			dgRight = temp;

			// swap b
			temp = b1;
			b1 = b2;
			b2 = temp;
			temp = dbLeft;
			dbLeft = dbRight;
			dbRight = temp;
		}

		double x_left, x_right;
		double z_left, z_right;
		double r_left, r_right;
		double g_left, g_right;
		double b_left, b_right;

		x_left = x1;
		x_right = x2;
		z_left = z1;
		z_right = z2;
		r_left = r1;
		r_right = r2;
		g_left = g1;
		g_right = g2;
		b_left = b1;
		b_right = b2;

		double z;
		double r, g, b;
		int yEnd;
		final double xMax = xRes - 1;

		// Top clipping
		if (yTop < 0) {
			x_left += dxLeft * (double) (-yTop);
			x_right += dxRight * (double) (-yTop);
			z_left += dzLeft * (double) (-yTop);
			z_right += dzRight * (double) (-yTop);
			r_left += drLeft * (double) (-yTop);
			r_right += drRight * (double) (-yTop);
			g_left += dgLeft * (double) (-yTop);
			g_right += dgRight * (double) (-yTop);
			b_left += dbLeft * (double) (-yTop);
			b_right += dbRight * (double) (-yTop);

			yTop = 0;
		}

		// Bottom clipping
		yEnd = Math.min(yBottom, yRes - 2);

		double l, right, dzx;

		// Spans walking loop
		for (int ys = yTop; ys <= yEnd; ys++) {
			// Span x-walking loop
			l = x_left;
			right = x_right;
			// Per-pixel gradients across the span; a zero-width span uses 0 to avoid dividing by
			// zero.
			dzx = ((l == right) ? 0 : ((z_right - z_left) / (right - l)));

			double drx = ((l == right) ? 0 : ((r_right - r_left) / (right - l)));
			double dgx = ((l == right) ? 0 : ((g_right - g_left) / (right - l)));
			double dbx = ((l == right) ? 0 : ((b_right - b_left) / (right - l)));

			// The right end is clamped to the last column, which is why the inner loops do not
			// bound-check x.
			double xRight = Math.min(right, xMax);

			// spans starting left of the screen begin at x = 0
			double xLeft = (l < 0) ? 0.0 : l;
			// A span starting left of the screen begins at x = 0 with its values advanced by -l
			// pixels; example l = -4, z_left = 10, dzx = 0.5 gives z = 12 at column 0.
			z = (l < 0) ? z_left - l * dzx : z_left;
			r = (l < 0) ? r_left - l * drx : r_left;
			g = (l < 0) ? g_left - l * dgx : g_left;
			b = (l < 0) ? b_left - l * dbx : b_left;

			// Pixels from ceil(left) to floor(right) are filled; example left 2.3 and right 7.8
			// fill columns 3..7, so idxEnd = idx + 4. When floor(right) is below ceil(left) the
			// inner loop runs zero times.
			double xStart = Math.ceil(xLeft);
			int idx = ys * xRes + (int) xStart;
			int idxEnd = (int) (Math.floor(xRight) - xStart) + idx;

			// Transparency 0 is the opaque case, the only one that writes depth; without the depth
			// test it overwrites depth and colour unconditionally.
			if (transparency == 0) {
				if (isDepthTest) {
					if (selectionBufferEnabled) {
						final int[] selBufLocal = selectionBuffer;

						for (; idx <= idxEnd; ++idx) {
							// Do not check here for xPixel > xRes - 1, they are limited
							// to hard bounds above
							if (!(z >= (dstDepth[idx] + Z_BUFFER_TOLERANCE))) {
								dstDepth[idx] = (float) z;
								dstImage[idx] = PackedColor.pack(r, g, b);

								selBufLocal[idx] = objectId;
							}

							z += dzx;

							r += drx;
							g += dgx;
							b += dbx;
						}
					}
					else {
						for (; idx <= idxEnd; ++idx) {
							if (!(z >= (dstDepth[idx] + Z_BUFFER_TOLERANCE))) {
								// opaque and depth write
								dstDepth[idx] = (float) z;
								dstImage[idx] = PackedColor.pack(r, g, b);
							}
							z += dzx;

							r += drx;
							g += dgx;
							b += dbx;
						}
					}
				}
				else {
					if (selectionBufferEnabled) {
						final int[] selBufLocal = selectionBuffer;

						for (; idx <= idxEnd; ++idx) {
							dstDepth[idx] = (float) z;
							dstImage[idx] = PackedColor.pack(r, g, b);

							selBufLocal[idx] = objectId;

							z += dzx;

							r += drx;
							g += dgx;
							b += dbx;
						}
					}
					else {
						for (; idx <= idxEnd; ++idx) {
							dstDepth[idx] = (float) z;
							dstImage[idx] = PackedColor.pack(r, g, b);

							z += dzx;

							r += drx;
							g += dgx;
							b += dbx;
						}
					}
				}
			}
			else {
				// transparent, the depth buffer is not written
				if (isDepthTest) {
					if (selectionBufferEnabled) {
						final int[] selBufLocal = selectionBuffer;

						for (; idx <= idxEnd; ++idx) {
							// Do not check here for xPixel > xRes - 1, they are limited
							// to hard bounds above
							if (!(z > (dstDepth[idx] + Z_BUFFER_TOLERANCE_TRANSPARENT))) {
								// Channels are scaled from 0..1 to 0..255 and clamped so an
								// out-of-range value cannot spill into the neighbouring byte of
								// the packed result.
								int blendRed = (int) (r * 255);
								if (blendRed < 0) {
									blendRed = 0;
								}
								else if (blendRed > 255) {
									blendRed = 255;
								}
								int blendGreen = (int) (g * 255);
								if (blendGreen < 0) {
									blendGreen = 0;
								}
								else if (blendGreen > 255) {
									blendGreen = 255;
								}
								int blendBlue = (int) (b * 255);
								if (blendBlue < 0) {
									blendBlue = 0;
								}
								else if (blendBlue > 255) {
									blendBlue = 255;
								}

								final int _alpha = transparency;

								// Example per channel: existing red 200, triangle red 100,
								// transparency 128 gives ((200 - 100) * 128 >> 8) + 100 = 150;
								// transparency 0 keeps the triangle colour and higher values keep
								// more of the existing pixel.
								final int _rs = dstImage[idx];
								// r_s + ((r_d - r_s) * alpha) / 256
								final int _rd = 0xff000000 | ((((_rs >> 16 & 255) - blendRed) * _alpha >> 8) + blendRed) << 16
										| ((((_rs >> 8 & 255) - blendGreen) * _alpha >> 8) + blendGreen) << 8
										| (((_rs & 255) - blendBlue) * _alpha >> 8) + blendBlue;

								dstImage[idx] = _rd;

								selBufLocal[idx] = objectId;
							}

							// Advance to next pixel
							r += drx;
							g += dgx;
							b += dbx;

							// Depth still advances so later pixels are tested at the right depth
							// even though nothing is written to the depth buffer.
							z += dzx;
						}

					}
					else {
						for (; idx <= idxEnd; ++idx) {
							// Do not check here for xPixel > xRes - 1, they are limited
							// to hard bounds above
							if (!(z > (dstDepth[idx] + Z_BUFFER_TOLERANCE_TRANSPARENT))) {
								int blendRed = (int) (r * 255);
								if (blendRed < 0) {
									blendRed = 0;
								}
								else if (blendRed > 255) {
									blendRed = 255;
								}
								int blendGreen = (int) (g * 255);
								if (blendGreen < 0) {
									blendGreen = 0;
								}
								else if (blendGreen > 255) {
									blendGreen = 255;
								}
								int blendBlue = (int) (b * 255);
								if (blendBlue < 0) {
									blendBlue = 0;
								}
								else if (blendBlue > 255) {
									blendBlue = 255;
								}

								final int _alpha = transparency;

								final int _rs = dstImage[idx];
								// r_s + ((r_d - r_s) * alpha) / 256
								final int _rd = 0xff000000
										| ((((_rs >> 16 & 255) - blendRed) * _alpha >> 8) + blendRed) << 16
										| ((((_rs >> 8 & 255) - blendGreen) * _alpha >> 8) + blendGreen) << 8
										| (((_rs & 255) - blendBlue) * _alpha >> 8) + blendBlue;

								dstImage[idx] = _rd;
							}

							// Advance to next pixel
							r += drx;
							g += dgx;
							b += dbx;

							z += dzx;
						}
					}

				}
				else {
					// depth test is not enabled, don't check for objects concealment
					if (selectionBufferEnabled) {

						final int[] selBufLocal = selectionBuffer;

						// Without the depth test z is not read, so only the colour channels
						// advance.
						for (; idx <= idxEnd; ++idx) {
							// no depth testing, draw anything
							int blendRed = (int) (r * 255);
							if (blendRed < 0) {
								blendRed = 0;
							}
							else if (blendRed > 255) {
								blendRed = 255;
							}
							int blendGreen = (int) (g * 255);
							if (blendGreen < 0) {
								blendGreen = 0;
							}
							else if (blendGreen > 255) {
								blendGreen = 255;
							}
							int blendBlue = (int) (b * 255);
							if (blendBlue < 0) {
								blendBlue = 0;
							}
							else if (blendBlue > 255) {
								blendBlue = 255;
							}

							final int _alpha = transparency;

							final int _rs = dstImage[idx];
							// r_s + ((r_d - r_s) * alpha) / 256
							final int _rd = 0xff000000 | ((((_rs >> 16 & 255) - blendRed) * _alpha >> 8) + blendRed) << 16
									| ((((_rs >> 8 & 255) - blendGreen) * _alpha >> 8) + blendGreen) << 8
									| (((_rs & 255) - blendBlue) * _alpha >> 8) + blendBlue;

							dstImage[idx] = _rd;

							selBufLocal[idx] = objectId;

							// Advance to next pixel
							r += drx;
							g += dgx;
							b += dbx;
						}

					}
					else {
						for (; idx <= idxEnd; ++idx) {
							// no depth testing, draw anything
							int blendRed = (int) (r * 255);
							if (blendRed < 0) {
								blendRed = 0;
							}
							else if (blendRed > 255) {
								blendRed = 255;
							}
							int blendGreen = (int) (g * 255);
							if (blendGreen < 0) {
								blendGreen = 0;
							}
							else if (blendGreen > 255) {
								blendGreen = 255;
							}
							int blendBlue = (int) (b * 255);
							if (blendBlue < 0) {
								blendBlue = 0;
							}
							else if (blendBlue > 255) {
								blendBlue = 255;
							}

							final int _alpha = transparency;

							final int _rs = dstImage[idx];
							// r_s + ((r_d - r_s) * alpha) / 256
							final int _rd = 0xff000000
									| ((((_rs >> 16 & 255) - blendRed) * _alpha >> 8) + blendRed) << 16
									| ((((_rs >> 8 & 255) - blendGreen) * _alpha >> 8) + blendGreen) << 8
									| (((_rs & 255) - blendBlue) * _alpha >> 8) + blendBlue;

							dstImage[idx] = _rd;

							// Advance to next pixel
							r += drx;
							g += dgx;
							b += dbx;
						}
					}

				}

			}

			// next scanline
			x_left += dxLeft;
			x_right += dxRight;
			z_left += dzLeft;
			z_right += dzRight;
			r_left += drLeft;
			r_right += drRight;
			g_left += dgLeft;
			g_right += dgRight;
			b_left += dbLeft;
			b_right += dbRight;
		}

	}

	/**
	 * Variant of drawRasterTriangleSpan using a constant color.
	 */
	private void drawRasterTriangleSpan(double x1, double dxLeft, double x2, double dxRight, double z1, double dzLeft, double z2, double dzRight, int y0, int y1, int color, int transparency, int objectId, boolean isDepthTest) {
		// Same row walk as the Gouraud variant but with one packed colour; for transparent faces
		// the channels are split into masks once so each pixel can blend with integer arithmetic
		// instead of per-pixel unpacking.
		final int xRes = width;
		final int yRes = height;

		int yTop = y0;
		int yBottom = y1;

		int[] dstImage = pixels;
		final float[] dstDepth = zBuffer;

		int redMask, greenMask, blueMask;
		int redStart, greenStart, blueStart;
		int clearBlend;
		// Each channel is kept in its own byte position: blend = ((dst - src) * t + (src << 8))
		// masked to the byte above, then shifted down by 8, which equals src + (dst - src) * t /
		// 256.
		if (transparency != 0) {
			redMask = color & 0xff0000;
			greenMask = color & 0xff00;
			blueMask = color & 0xff;
			redStart = redMask << 8;
			greenStart = greenMask << 8;
			blueStart = blueMask << 8;

			// color blended over the cleared background
			int transp_red = ((0xff0000 - redMask) * transparency + redStart) & 0xff000000;
			int transp_green = ((0x00ff00 - greenMask) * transparency + greenStart) & 0x00ff0000;
			int transp_blue = ((0x0000ff - blueMask) * transparency + blueStart) & 0x0000ff00;

			// Blend of this colour over the cleared background, worked out once because untouched
			// pixels are common.
			clearBlend = (transp_red | transp_green | transp_blue) >>> 8 | 0xff000000;

		}
		else {
			// The opaque path writes color directly, so the masks are unused.
			redMask = 0;
			greenMask = 0;
			blueMask = 0;
			redStart = 0;
			greenStart = 0;
			blueStart = 0;
			clearBlend = 0;
		}

		if (((x1 == x2) && (((x1 + dxLeft) > (x2 + dxRight)))) || (x1 > x2)) {
			double temp;

			// swap x and z
			temp = x1;
			x1 = x2;
			x2 = temp;
			temp = dxLeft;
			dxLeft = dxRight;
			dxRight = temp;
			temp = z1;
			z1 = z2;
			z2 = temp;
			temp = dzLeft;
			dzLeft = dzRight;
			dzRight = temp;
		}

		double x_left, x_right;
		double z_left, z_right;

		x_left = x1;
		x_right = x2;
		z_left = z1;
		z_right = z2;

		double z;
		int yEnd;
		final double xMax = xRes - 1;

		// Top clipping
		if (yTop < 0) {
			x_left += dxLeft * (double) (-yTop);
			x_right += dxRight * (double) (-yTop);
			z_left += dzLeft * (double) (-yTop);
			z_right += dzRight * (double) (-yTop);

			yTop = 0;
		}

		// Bottom clipping
		yEnd = Math.min(yBottom, yRes - 2);

		double l, r1, dzx;

		// Spans walking loop
		for (int ys = yTop; ys <= yEnd; ys++) {
			// Span x-walking loop
			l = x_left;
			r1 = x_right;
			// Depth gradient across the span, 0 for a zero-width span to avoid dividing by zero.
			dzx = ((l == r1) ? 0 : ((z_right - z_left) / (r1 - l)));

			double xRight = Math.min(r1, xMax);
			double xLeft;

			// A span starting left of the screen is clipped to column 0 and its depth advanced by
			// -l pixels to match.
			if (l < 0) {
				// span starts left of the screen, begin at x = 0
				xLeft = 0.0;
				z = z_left - l * dzx;
			}
			else {
				xLeft = l;
				z = z_left;
			}

			double xStart = Math.ceil(xLeft);
			int idx = ys * xRes + (int) xStart;
			// Columns ceil(left)..floor(right), with the right end already clamped to the last
			// column.
			int idxEnd = idx + (int) (Math.floor(xRight) - xStart);

			if (transparency == 0) {
				if (isDepthTest) {
					if (selectionBufferEnabled) {
						final int[] selBufLocal = selectionBuffer;

						for (; idx <= idxEnd; ++idx) {
							// Do not check here for xPixel > xRes - 1, they are limited to hard bounds above
							if (!(z >= (dstDepth[idx] + Z_BUFFER_TOLERANCE))) {
								dstDepth[idx] = (float) z;
								dstImage[idx] = color;
								selBufLocal[idx] = objectId;
							}
							z += dzx;
						}
					}
					else {
						for (; idx <= idxEnd; ++idx) {
							if (!(z >= (dstDepth[idx] + Z_BUFFER_TOLERANCE))) {
								// opaque and depth write
								dstDepth[idx] = (float) z;
								dstImage[idx] = color;
							}
							z += dzx;
						}
					}
				}
				else {
					if (selectionBufferEnabled) {
						final int[] selBufLocal = selectionBuffer;

						for (; idx <= idxEnd; ++idx) {
							dstDepth[idx] = (float) z;
							dstImage[idx] = color;

							selBufLocal[idx] = objectId;

							z += dzx;
						}
					}
					else {
						for (; idx <= idxEnd; ++idx) {
							dstDepth[idx] = (float) z;
							dstImage[idx] = color;

							z += dzx;
						}
					}
				}
			}
			else {
				// transparent, the depth buffer is not written
				boolean isSelectionBuffer = selectionBufferEnabled;
				if (isDepthTest) {
					if (isSelectionBuffer) {

						final int[] selBufLocal = selectionBuffer;

						for (; idx <= idxEnd; ++idx) {
							// Do not check here for xPixel > xRes - 1, they are limited to hard bounds above
							if (!(z >= dstDepth[idx] + Z_BUFFER_TOLERANCE_TRANSPARENT)) {
								final int _rs = dstImage[idx];

								// Untouched background takes the precomputed clearBlend, which
								// gives the same result as the general formula applied to white.
								if (_rs == CLEAR_COLOR) {
									dstImage[idx] = clearBlend;
								}
								else {
									// Add transparent color to current pixel
									int transp_red = (((_rs & 0xff0000) - redMask) * transparency + redStart) & 0xff000000;
									int transp_green = (((_rs & 0x00ff00) - greenMask) * transparency + greenStart) & 0x00ff0000;
									int transp_blue = (((_rs & 0x0000ff) - blueMask) * transparency + blueStart) & 0x0000ff00;

									// The three masked channels sit one byte above their home
									// positions, so the unsigned shift returns them and the alpha
									// byte is set to 0xff.
									final int _rd = (transp_red | transp_green | transp_blue) >>> 8 | 0xff000000;

									dstImage[idx] = _rd;
								}

								selBufLocal[idx] = objectId;
							}
							z += dzx;
						}
					}
					else {
						for (; idx <= idxEnd; ++idx) {

							// Do not check here for xPixel > xRes - 1, they are limited
							// to hard bounds above
							if (!(z >= dstDepth[idx] + Z_BUFFER_TOLERANCE_TRANSPARENT)) {
								final int _rs = dstImage[idx];

								if (_rs == CLEAR_COLOR) {
									dstImage[idx] = clearBlend;
								}
								else {
									// Add transparent color to current pixel
									int transp_red = (((_rs & 0xff0000) - redMask) * transparency + redStart) & 0xff000000;
									int transp_green = (((_rs & 0x00ff00) - greenMask) * transparency + greenStart) & 0x00ff0000;
									int transp_blue = (((_rs & 0x0000ff) - blueMask) * transparency + blueStart) & 0x0000ff00;

									final int _rd = (transp_red | transp_green | transp_blue) >>> 8 | 0xff000000;

									dstImage[idx] = _rd;
								}
							}

							// Advance to next pixel
							z += dzx;
						}
					}

				}
				else {
					// depth test is not enabled, doesn't check for objects concealment
					if (isSelectionBuffer) {

						final int[] selBufLocal = selectionBuffer;

						for (; idx <= idxEnd; ++idx) {
							// no depth testing, draw anything
							final int _rs = dstImage[idx];
							if (_rs == CLEAR_COLOR) {
								dstImage[idx] = clearBlend;
							}
							else {
								// Add transparent color to current pixel
								int transp_red = (((_rs & 0xff0000) - redMask) * transparency + redStart) & 0xff000000;
								int transp_green = (((_rs & 0x00ff00) - greenMask) * transparency + greenStart) & 0x00ff0000;
								int transp_blue = (((_rs & 0x0000ff) - blueMask) * transparency + blueStart) & 0x0000ff00;

								final int _rd = (transp_red | transp_green | transp_blue) >>> 8 | 0xff000000;

								dstImage[idx] = _rd;
							}

							selBufLocal[idx] = objectId;
						}

					}
					else {
						for (; idx <= idxEnd; ++idx) {
							// no depth testing, draw anything
							final int _rs = dstImage[idx];
							if (_rs == CLEAR_COLOR) {
								dstImage[idx] = clearBlend;
							}
							else {
								// Add transparent color to current pixel
								int transp_red = (((_rs & 0xff0000) - redMask) * transparency + redStart) & 0xff000000;
								int transp_green = (((_rs & 0x00ff00) - greenMask) * transparency + greenStart) & 0x00ff0000;
								int transp_blue = (((_rs & 0x0000ff) - blueMask) * transparency + blueStart) & 0x0000ff00;

								final int _rd = (transp_red | transp_green | transp_blue) >>> 8 | 0xff000000;

								dstImage[idx] = _rd;
							}
						}
					}
				}
			}

			// next scanline
			x_left += dxLeft;
			// Both edges and their depths step to the next row.
			z_left += dzLeft;
			z_right += dzRight;
			x_right += dxRight;
		}

	}

	/**
	 * Fills the array with its first element by copying doubling blocks.
	 */
	private static void fillArrayWithFirstValue(final Object array, int len) {
		// Each pass copies the already-filled prefix onto the next block, doubling it. Example:
		// len 6 on a 7-element array copies 1 element to offset 1, 2 to offset 2, then the
		// remaining 3 to offset 4. Each source block lies inside the filled prefix, and len 0
		// copies nothing. It works on any primitive array because System.arraycopy takes Object.
		int offset = 1;
		for (int n = 1; n < len; n <<= 1) {
			System.arraycopy(array, 0, array, offset, n);
			len -= n;
			offset += n;
		}
		System.arraycopy(array, 0, array, offset, len);
	}

	private int flatTriangleLitColor(final int color, final Vector3d normal) {
		// normal.x and normal.y in -1..1 are each mapped to 0..254 and used as column and row of a
		// 256-wide table; example normal (0, 0, 1) gives 127 and 127, index 256 * 127 + 127 =
		// 32639.
		final int idx = 256 * (int) (127 * (1 + normal.y)) + (int) (127 * (1 + normal.x));
		return PackedColor.multiply(color, diffuse[idx]);
	}

	private void renderFlatTriangle(final Vertex v1, final Vertex v2, final Vertex v3, final Vector3d normal, final int color, final int transparency, final int objectId, final boolean isDepthTest, final int ssaaFactor) {
		// Positions are scaled into the scratch vertices; z is left unscaled because depth is not
		// part of the pixel grid.
		Vertex a = tempRenderVertex1;
		Vertex b = tempRenderVertex2;
		Vertex c = tempRenderVertex3;

		a.setPosition(v1.vec.x * ssaaFactor, v1.vec.y * ssaaFactor, v1.vec.z);
		b.setPosition(v2.vec.x * ssaaFactor, v2.vec.y * ssaaFactor, v2.vec.z);
		c.setPosition(v3.vec.x * ssaaFactor, v3.vec.y * ssaaFactor, v3.vec.z);

		// sort by y: top has the largest y, bottom the smallest
		Vertex top, middle, bottom, temp;
		// a.y >= b.y after this swap; top then takes the larger of a and c, and the remaining two
		// are ordered into middle and bottom.
		if (!(a.vec.y > b.vec.y)) {
			temp = b;
			b = a;
			a = temp;
		}
		if (a.vec.y > c.vec.y) {
			top = a;
		}
		else {
			top = c;
			c = a;
		}
		if (b.vec.y > c.vec.y) {
			middle = b;
			bottom = c;
		}
		else {
			middle = c;
			bottom = b;
		}

		// Skips the triangle when it lies wholly below or above the buffer, wholly left or right
		// of it, or has under 0.00001 of height, which would also make the edge divisions blow up.
		if (bottom.vec.y >= height || top.vec.y < 0
				|| (top.vec.y - bottom.vec.y) <= 0.00001
				|| Math.max(Math.max(bottom.vec.x, middle.vec.x), top.vec.x) < 0
				|| Math.min(Math.min(bottom.vec.x, middle.vec.x), top.vec.x) >= width) {
			return;
		}

		final int renderColor = flatTriangleLitColor(color, normal);

		// Splits at middle's height: tTopMiddle is how far that height lies along the
		// bottom-to-top edge, and nxTopMiddle and dzTopMiddle are x and depth there. Example:
		// bottom (0, 0), top (10, 10), middle.y 4 gives t = 0.4 and nx = 4.
		double tTopMiddle = (middle.vec.y - bottom.vec.y) / (top.vec.y - bottom.vec.y);
		double nxTopMiddle = bottom.vec.x + (top.vec.x - bottom.vec.x) * tTopMiddle;
		double dzTopMiddle = bottom.vec.z + (top.vec.z - bottom.vec.z) * tTopMiddle;

		// The lower part spans rows ceil(bottom.y)..floor(middle.y); example bottom.y 2.3 and
		// middle.y 6.8 give rows 3..6, with t = 0.7 / 4.5 locating row 3 along both edges.
		if ((middle.vec.y - bottom.vec.y) > 0.00001) {
			double yhigh = Math.ceil(bottom.vec.y);
			double ylow = Math.floor(middle.vec.y);

			if (yhigh <= ylow) {
				double invHeight = 1.0 / (middle.vec.y - bottom.vec.y);
				double t = (yhigh - bottom.vec.y) * invHeight;
				// Full x differences over the part; multiplied by invHeight they become the
				// per-row steps the span filler expects.
				double dxBottomMiddle = sanatizeZero(middle.vec.x - bottom.vec.x);
				double x1 = dxBottomMiddle * t + bottom.vec.x;
				double dxBottomTopMiddle = sanatizeZero(nxTopMiddle - bottom.vec.x);
				double x2 = dxBottomTopMiddle * t + bottom.vec.x;
				double dzBottomMiddle = middle.vec.z - bottom.vec.z;
				double z1 = dzBottomMiddle * t + bottom.vec.z;
				double dzBottomTopMiddle = dzTopMiddle - bottom.vec.z;

				drawRasterTriangleSpan(x1, dxBottomMiddle * invHeight, x2, dxBottomTopMiddle * invHeight, z1, dzBottomMiddle * invHeight, bottom.vec.z + t * dzBottomTopMiddle, dzBottomTopMiddle * invHeight, (int) yhigh, (int) ylow, renderColor, transparency, objectId, isDepthTest);
			}
		}

		// The upper part spans rows ceil(middle.y)..floor(top.y) between the middle-to-top edge
		// and the remainder of the long edge; with no whole row inside it nothing is drawn.
		if ((top.vec.y - middle.vec.y) > 0.00001) {
			// prepare delta x , z for top part of triangle
			double yhigh = Math.ceil(middle.vec.y);
			double ylow = Math.floor(top.vec.y);
			if (yhigh > ylow) {
				return;
			}

			double invHeight = 1.0 / (top.vec.y - middle.vec.y);
			double t = (yhigh - middle.vec.y) * invHeight;
			double dxHighMiddle = sanatizeZero(top.vec.x - middle.vec.x);
			double dxHighTopMiddle = sanatizeZero(top.vec.x - nxTopMiddle);

			double dzHighMiddle = top.vec.z - middle.vec.z;

			double dzHighTopMiddle = top.vec.z - dzTopMiddle;

			// Starting x and depth of each edge are advanced by t rows from middle and from the
			// split point to reach the first whole row.
			drawRasterTriangleSpan(middle.vec.x + dxHighMiddle * t, dxHighMiddle * invHeight, nxTopMiddle + dxHighTopMiddle * t, dxHighTopMiddle * invHeight, middle.vec.z + dzHighMiddle * t, dzHighMiddle * invHeight, dzTopMiddle + t * dzHighTopMiddle, dzHighTopMiddle * invHeight, (int) yhigh, (int) ylow, renderColor, transparency, objectId, isDepthTest);
		}
	}

	private void renderGouraudTriangle(final Vertex v1, final Vertex v2, final Vertex v3, final Vector3d normal, final int transparency, final int objectId, final boolean isDepthTest, final int ssaaFactor) {
		// Copies carry each vertex colour into the sort, and setPosition scales only the copies.
		Vertex a = v1.getCopy();
		Vertex b = v2.getCopy();
		Vertex c = v3.getCopy();

		a.setPosition(v1.vec.x * ssaaFactor, v1.vec.y * ssaaFactor, v1.vec.z);
		b.setPosition(v2.vec.x * ssaaFactor, v2.vec.y * ssaaFactor, v2.vec.z);
		c.setPosition(v3.vec.x * ssaaFactor, v3.vec.y * ssaaFactor, v3.vec.z);

		// sort by y: top has the largest y, bottom the smallest
		Vertex top, middle, bottom, temp;
		// Same ordering as renderFlatTriangle: top has the largest y and bottom the smallest.
		if (!(a.vec.y > b.vec.y)) {
			temp = a;
			a = b;
			b = temp;
		}
		if (a.vec.y > c.vec.y) {
			top = a;
		}
		else {
			top = c;
			c = a;
		}
		if (b.vec.y > c.vec.y) {
			bottom = c;
			middle = b;
		}
		else {
			bottom = b;
			middle = c;
		}

		// Same early rejection as the flat path: off-buffer on any side, or under 0.00001 tall.
		if (bottom.vec.y >= height || top.vec.y < 0
				|| (top.vec.y - bottom.vec.y) <= 0.00001
				|| Math.max(Math.max(bottom.vec.x, middle.vec.x), top.vec.x) < 0
				|| Math.min(Math.min(bottom.vec.x, middle.vec.x), top.vec.x) >= width) {
			return;
		}

		// 0xffRRGGBB -> normalized r, g, b
		int red = ((bottom.color >> 16) & 0xff), green = ((bottom.color >> 8) & 0xff), blue = ((bottom.color >> 0) & 0xff);
		double r1 = red / (double) 255, g1 = green / (double) 255, b1 = blue / (double) 255;

		red = ((middle.color >> 16) & 0xff);
		green = ((middle.color >> 8) & 0xff);
		blue = ((middle.color >> 0) & 0xff);
		double r2 = red / (double) 255, g2 = green / (double) 255, b2 = blue / (double) 255;

		red = ((top.color >> 16) & 0xff);
		green = ((top.color >> 8) & 0xff);
		blue = ((top.color >> 0) & 0xff);
		double r3 = red / (double) 255, g3 = green / (double) 255, b3 = blue / (double) 255;

		// Besides x and depth, the colour on the long edge at middle's height is interpolated so
		// both halves share the same split edge.
		double tTopMiddle = (middle.vec.y - bottom.vec.y) / (top.vec.y - bottom.vec.y);
		double nxTopMiddle = bottom.vec.x + (top.vec.x - bottom.vec.x) * tTopMiddle;
		double dzTopMiddle = bottom.vec.z + (top.vec.z - bottom.vec.z) * tTopMiddle;
		double nrTopMiddle = r1 + (r3 - r1) * tTopMiddle;
		double ngTopMiddle = g1 + (g3 - g1) * tTopMiddle;
		double nbTopMiddle = b1 + (b3 - b1) * tTopMiddle;

		if ((middle.vec.y - bottom.vec.y) > 0.00001) {
			double yhigh = Math.ceil(bottom.vec.y);
			double ylow = Math.floor(middle.vec.y);

			if (yhigh <= ylow) {
				double invHeight = 1.0 / (middle.vec.y - bottom.vec.y);
				double t = (yhigh - bottom.vec.y) * invHeight;
				double dxBottomMiddle = sanatizeZero(middle.vec.x - bottom.vec.x);
				double x1 = dxBottomMiddle * t + bottom.vec.x;
				double dxBottomTopMiddle = sanatizeZero(nxTopMiddle - bottom.vec.x);
				double x2 = dxBottomTopMiddle * t + bottom.vec.x;
				double dzBottomMiddle = middle.vec.z - bottom.vec.z;
				double z1 = dzBottomMiddle * t + bottom.vec.z;
				double dzBottomTopMiddle = dzTopMiddle - bottom.vec.z;
				double z2 = bottom.vec.z + dzBottomTopMiddle * t;
				double drBottomMiddle = r2 - r1;
				double drBottomNewMiddle = nrTopMiddle - r1;
				double dgBottomMiddle = g2 - g1;
				double dgBottomNewMiddle = ngTopMiddle - g1;
				double dbBottomMiddle = b2 - b1;
				double dbBottomNewMiddle = nbTopMiddle - b1;

				// Each edge colour is advanced by t so the first filled row starts with the colour
				// at its integer y rather than at bottom.y.
				double r_1 = r1 + drBottomMiddle * t;
				double r_2 = r1 + drBottomNewMiddle * t;
				double g_1 = g1 + dgBottomMiddle * t;
				double g_2 = g1 + dgBottomNewMiddle * t;
				double b_1 = b1 + dbBottomMiddle * t;
				double b_2 = b1 + t * dbBottomNewMiddle;

				drawRasterTriangleSpan(x1, dxBottomMiddle * invHeight, x2, dxBottomTopMiddle * invHeight, z1, dzBottomMiddle * invHeight, z2, dzBottomTopMiddle * invHeight, (int) yhigh, (int) ylow, r_1, drBottomMiddle * invHeight, r_2, drBottomNewMiddle * invHeight, g_1, dgBottomMiddle * invHeight, g_2, dgBottomNewMiddle * invHeight, b_1, dbBottomMiddle * invHeight, b_2, invHeight * dbBottomNewMiddle, transparency, objectId, isDepthTest);

			}
		}

		// The upper half is set up like the flat version, with three colour channels added per
		// edge.
		if ((top.vec.y - middle.vec.y) > 0.00001) {
			// prepare delta x , z for top part of triangle
			double yhigh = Math.ceil(middle.vec.y);
			double ylow = Math.floor(top.vec.y);
			if (yhigh > ylow) {
				return;
			}

			double invHeight = 1.0 / (top.vec.y - middle.vec.y);
			double t = (yhigh - middle.vec.y) * invHeight;
			double dxHighMiddle = top.vec.x - middle.vec.x;
			double dxHighTopMiddle = top.vec.x - nxTopMiddle;

			double dzHighMiddle = top.vec.z - middle.vec.z;

			double dzHighTopMiddle = top.vec.z - dzTopMiddle;

			double drHighMiddle = r3 - r2;
			double drHighNewMiddle = r3 - nrTopMiddle;
			double dgHighMiddle = g3 - g2;
			double dgHighNewMiddle = g3 - ngTopMiddle;
			double dbHighMiddle = b3 - b2;
			double dbHighNewMiddle = b3 - nbTopMiddle;

			drawRasterTriangleSpan(dxHighMiddle * t + middle.vec.x, dxHighMiddle * invHeight, nxTopMiddle + dxHighTopMiddle * t, dxHighTopMiddle * invHeight, middle.vec.z + dzHighMiddle * t, dzHighMiddle * invHeight, dzTopMiddle + dzHighTopMiddle * t, dzHighTopMiddle * invHeight, (int) yhigh, (int) ylow, r2 + drHighMiddle * t, drHighMiddle * invHeight, nrTopMiddle + drHighNewMiddle * t, drHighNewMiddle * invHeight, g2 + dgHighMiddle * t, dgHighMiddle * invHeight, ngTopMiddle + dgHighNewMiddle * t, dgHighNewMiddle * invHeight, b2 + dbHighMiddle * t, dbHighMiddle * invHeight, nbTopMiddle + t * dbHighNewMiddle, dbHighNewMiddle * invHeight, transparency, objectId, isDepthTest);
		}
	}

	/**
	 * Stamps a mask image at the rectangle's scaled position, reading each mask pixel's low byte
	 * as coverage and skipping rows and columns outside the buffer one by one. The isDepthTest
	 * flag here chooses coverage-weighted blending over hard writes; depth is neither read nor
	 * written, and renderText passes its text antialiasing flag in this position.
	 */
	private void renderImageMask(final Rectangle2D rect, final BufferedImage mask, final int color, final int objectId, final boolean isDepthTest, final int aaFactor) {
		// The rectangle is truncated to int before scaling; example x 10.7 with factor 2 starts at
		// column 20.
		int xStart = (int) rect.x * aaFactor;
		int yStart = (int) rect.y * aaFactor;
		int intHeight = (int) rect.height * aaFactor;
		int intWidth = (int) rect.width * aaFactor;

		final int dstWidth = this.width;
		final int dstHeight = this.height;
		final int[] dstPixel = this.pixels;
		final int[] srcPixel = this.selectionBuffer;
		final int co1 = color;
		int y = yStart;
		int x;

		// The mask has to be at least intWidth wide and intHeight tall; renderText sizes the
		// scratch image through prepareForText to ensure this.
		if ((tempLinePixels == null) || (tempLinePixels.length < intWidth)) {
			tempLinePixels = new int[intWidth];
		}
		int[] line = tempLinePixels;

		if (isDepthTest) {
			// blend the color using the mask as alpha
			int c1r = (co1 >> 16) & 0xff;
			int c1g = (co1 >> 8) & 0xff;
			int c1b = (co1) & 0xff;

			if (selectionBufferEnabled) {
				for (int yy = 0; yy < intHeight; yy++) {
					if ((y >= 0) && (y < dstHeight)) {
						// Reads one mask row of intWidth pixels into the reused line buffer.
						mask.getRGB(0, yy, intWidth, 1, line, 0, line.length);
						x = xStart;

						for (int xx = 0; xx < intWidth; xx++) {
							if ((x >= 0) && (x < dstWidth)) {
								final int c2a = line[xx] & 0xff;

								if (c2a != 0) {
									// Per channel, result = (dst * (255 - a) + colour * a) >> 8;
									// example a = 255, dst 0, colour 200 gives 199.
									int alpha = 255 - c2a;

									int index = y * dstWidth + x;
									final int c2 = dstPixel[index];
									final int c2b = (c2) & 0xff;
									final int c2g = (c2 >> 8) & 0xff;
									final int c2r = (c2 >> 16) & 0xff;

									int c4b = (c2b * alpha + c1b * c2a) >> 8;
									int c4g = (c2g * alpha + c1g * c2a) >> 8;
									int c4r = (c2r * alpha + c1r * c2a) >> 8;

									dstPixel[index] = 0xff000000 | (c4r << 16) | (c4g << 8) | (c4b << 0);
									// The id is recorded wherever the mask has any coverage, even
									// when it is faint.
									srcPixel[index] = objectId;
								}

							}
							x++;
						}
					}

					y++;
				}
			}
			else {
				for (int yy = 0; yy < intHeight; yy++) {
					if ((y >= 0) && (y < dstHeight)) {
						mask.getRGB(0, yy, intWidth, 1, line, 0, line.length);
						x = xStart;

						for (int xx = 0; xx < intWidth; xx++) {
							if ((x >= 0) && (x < dstWidth)) {
								final int c2a = line[xx] & 0xff;

								if (c2a != 0) {
									int alpha = 255 - c2a;

									int index = y * dstWidth + x;
									final int c2 = dstPixel[index];
									final int c2b = (c2) & 0xff;
									final int c2g = (c2 >> 8) & 0xff;
									final int c2r = (c2 >> 16) & 0xff;

									int c4b = (c2b * alpha + c1b * c2a) >> 8;
									int c4g = (c2g * alpha + c1g * c2a) >> 8;
									int c4r = (c2r * alpha + c1r * c2a) >> 8;

									dstPixel[index] = 0xff000000 | (c4r << 16) | (c4g << 8) | (c4b << 0);
								}

							}
							x++;
						}
					}

					y++;
				}
			}
		}
		else {
			if (selectionBufferEnabled) {
				for (int yy = 0; yy < intHeight; yy++) {
					if ((y >= 0) && (y < dstHeight)) {
						mask.getRGB(0, yy, intWidth, 1, line, 0, line.length);
						x = xStart;

						for (int xx = 0; xx < intWidth; xx++) {
							if ((x >= 0) && (x < dstWidth)) {
								final int c2a = line[xx] & 0xff;

								// Without blending any nonzero coverage writes the full colour.
								if (c2a != 0) {
									int index = y * dstWidth + x;
									dstPixel[index] = co1;
									srcPixel[index] = objectId;
								}

							}
							x++;
						}
					}

					y++;
				}
			}
			else {
				for (int yy = 0; yy < intHeight; yy++) {
					if ((y >= 0) && (y < dstHeight)) {
						mask.getRGB(0, yy, intWidth, 1, line, 0, line.length);
						x = xStart;

						for (int xx = 0; xx < intWidth; xx++) {
							if ((x >= 0) && (x < dstWidth)) {
								final int c2a = line[xx] & 0xff;

								if (c2a != 0) {
									int index = y * dstWidth + x;
									dstPixel[index] = co1;
								}

							}
							x++;
						}
					}

					y++;
				}
			}
		}

	}

	/**
	 * Draws a one-pixel line by stepping along its longer axis one pixel at a time, interpolating
	 * the other coordinate and depth. renderLine clips the endpoints to the screen before calling
	 * it, and the loops do no bounds checks.
	 */
	private void renderLineSimple(final Vertex a, final Vertex b, final int color, final int objectId, final boolean isDepthTest, final int aaFactor) {
		final Vector3d va = a.vec;
		double ax = va.x * aaFactor;
		double ay = va.y * aaFactor;
		double az = va.z;
		final Vector3d vb = b.vec;
		double bx = vb.x * aaFactor;
		double by = vb.y * aaFactor;
		double bz = vb.z;

		final int dstWidth = width;
		final int[] dstPixel = pixels;
		int x0, x1, y0, y1;
		int xpos, ypos;
		double t;
		double invLength;
		double zLocation;
		double zDelta;
		double yLocation;
		double yDelta;
		double xLocation;
		double xDelta;
		int length;
		int index;
		// Longer in x (or equal): x is the walking axis.
		if (Math.abs(bx - ax) >= Math.abs(by - ay)) {
			// x direction, walked from ax with start values by, bz
			if (ax > bx) {
				// swap
				double temp;
				temp = ax;
				ax = bx;
				bx = temp;
			}
			else {
				// swap
				double temp;
				temp = ay;
				ay = by;
				by = temp;

				temp = az;
				az = bz;
				bz = temp;
			}

			// Columns ceil(ax)..floor(bx) are drawn, length + 1 pixels; example ax 2.4 and bx 7.6
			// give columns 3..7. A length of 0 draws nothing.
			x0 = (int) Math.ceil(ax);
			x1 = (int) Math.floor(bx);

			length = x1 - x0;
			if (length == 0) {
				return;
			}

			invLength = 1.0 / (bx - ax);
			// t is the offset of the first whole column along the line, used to start y and z
			// there.
			t = (x0 - ax) * invLength;

			yDelta = (ay - by) * invLength;
			yLocation = by + (ay - by) * t;

			zDelta = invLength * (az - bz);
			zLocation = bz + t * (az - bz);

			xpos = x0;
			if (isDepthTest) {
				final float[] dstZBuffer = zBuffer;
				if (selectionBufferEnabled) {
					int id;
					final int[] srcPixel = selectionBuffer;

					for (int x = 0; x <= length; x++) {
						// y is floored to pick the row in the x-walking branch.
						ypos = (int) Math.floor(yLocation);

						index = ypos * dstWidth + xpos;

						if (zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
							dstPixel[index] = color;
							srcPixel[index] = objectId;
						}
						else {
							// try to draw the line one pixel step down
							id = index + dstWidth;
							if (zLocation <= (dstZBuffer[id] + Z_BUFFER_TOLERANCE_LINES)) {
								dstPixel[id] = color;

								// objectID drawn for first pixel
								srcPixel[index] = objectId;
							}
						}

						// increment
						xpos++;
						yLocation += yDelta;
						zLocation += zDelta;
					}
				}
				else {
					for (int x = 0; x <= length; x++) {
						ypos = (int) Math.floor(yLocation);

						index = ypos * dstWidth + xpos;

						if (zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
							dstPixel[index] = color;
						}
						else {
							// try to draw the line one pixel step down
							index += dstWidth;

							if (zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
								dstPixel[index] = color;
							}
						}

						// increment
						xpos++;
						yLocation += yDelta;
						zLocation += zDelta;
					}
				}
			}
			else {
				if (selectionBufferEnabled) {
					final int[] srcPixel = selectionBuffer;

					for (int x = 0; x <= length; x++) {
						ypos = (int) Math.floor(yLocation);

						index = ypos * dstWidth + xpos;

						dstPixel[index] = color;
						srcPixel[index] = objectId;

						// increment
						xpos++;
						yLocation += yDelta;
					}
				}
				else {
					for (int x = 0; x <= length; x++) {
						ypos = (int) Math.floor(yLocation);

						dstPixel[ypos * dstWidth + xpos] = color;

						// increment
						xpos++;
						yLocation += yDelta;
					}
				}

			}

		}
		else {
			// y direction, walked from ay with start values bx, bz
			if (ay > by) {
				// swap
				double temp = ay;
				ay = by;
				by = temp;
			}
			else {
				// swap
				double temp;
				temp = ax;
				ax = bx;
				bx = temp;

				temp = az;
				az = bz;
				bz = temp;
			}

			// Rows ceil(ay)..floor(by); a length of 0 draws nothing.
			y0 = (int) Math.ceil(ay);
			y1 = (int) Math.floor(by);

			length = y1 - y0;

			if (length == 0) {
				return;
			}

			invLength = 1.0 / (by - ay);
			t = (y0 - ay) * invLength;

			xDelta = (ax - bx) * invLength;
			xLocation = bx + (ax - bx) * t;

			zDelta = invLength * (az - bz);
			zLocation = bz + t * (az - bz);

			ypos = y0;
			if (isDepthTest) {
				final float[] dstZBuffer = zBuffer;
				if (selectionBufferEnabled) {
					final int[] srcPixel = selectionBuffer;

					for (int y = 0; y <= length; y++) {
						// x is rounded here, unlike the floored y in the x-walking branch.
						xpos = (int) Math.round(xLocation);
						index = ypos * dstWidth + xpos;

						if (!(zLocation > (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES))) {
							dstPixel[index] = color;
							srcPixel[index] = objectId;
						}

						// increment
						ypos++;
						xLocation += xDelta;
						zLocation += zDelta;
					}
				}
				else {
					for (int y = 0; y <= length; y++) {
						xpos = (int) Math.round(xLocation);
						index = ypos * dstWidth + xpos;

						if (!(zLocation > (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES))) {
							dstPixel[index] = color;
						}

						// increment
						ypos++;
						xLocation += xDelta;
						zLocation += zDelta;
					}
				}
			}
			else {
				if (selectionBufferEnabled) {
					final int[] srcPixel = selectionBuffer;

					for (int y = 0; y <= length; y++) {
						xpos = (int) Math.round(xLocation);
						index = ypos * dstWidth + xpos;

						dstPixel[index] = color;
						srcPixel[index] = objectId;

						// increment
						ypos++;
						xLocation += xDelta;
					}
				}
				else {
					for (int y = 0; y <= length; y++) {
						xpos = (int) Math.round(xLocation);
						index = ypos * dstWidth + xpos;
						dstPixel[index] = color;

						// increment
						ypos++;
						xLocation += xDelta;
					}
				}

			}

		}

	}

	/**
	 * Draws a line two pixels thick across its minor axis: at each step the row or column
	 * containing the fractional coordinate is blended with weight w and the next one with 1 - w.
	 * PackedColor.blend receives the existing pixel, the line colour channels and that weight.
	 */
	private void renderLineWu(final Vertex a, final Vertex b, final int color, final int objectId, final boolean isDepthTest, final int aaFactor) {
		final Vector3d va = a.vec;
		double ax = va.x * aaFactor;
		double ay = va.y * aaFactor;
		double az = va.z;
		final Vector3d vb = b.vec;
		double bx = vb.x * aaFactor;
		double by = vb.y * aaFactor;
		double bz = vb.z;

		final int red = color >> 16 & 255;
		final int green = color >> 8 & 255;
		final int blue = color & 255;
		final int dstWidth = width;
		final int dstHeight = height;
		final int[] dstPixel = pixels;
		int x0, x1, y0, y1;
		int xpos, ypos;
		double span;
		double t;
		double invLength;
		double zLocation;
		double zDelta;
		double yLocation;
		double yDelta;
		double xLocation;
		double xDelta;
		double weight;
		final double weightOffset = 0;
		int index;
		if (Math.abs(bx - ax) >= Math.abs(by - ay)) {
			// x direction, walked from bx with start values by, az
			if (bx < ax) {
				double temp;
				temp = bz;
				bz = az;
				az = temp;
			}
			else {
				// swap
				double temp;
				temp = ay;
				ay = by;
				by = temp;

				temp = ax;
				ax = bx;
				bx = temp;
			}

			span = ax - bx;

			// Lines under one pixel long along the major axis are skipped.
			if (span < 1.0) {
				return;
			}

			// Endpoints are rounded to whole columns, and t (which may be negative) shifts y and z
			// to the first column.
			x1 = (int) Math.round(bx);
			x0 = (int) Math.round(ax);

			invLength = 1.0 / span;
			t = (x1 - bx) * invLength;

			yDelta = (ay - by) * invLength;
			yLocation = by + (ay - by) * t;

			zDelta = invLength * (bz - az);
			zLocation = az + t * (bz - az);

			xpos = x1;

			if (isDepthTest) {
				final float[] dstZBuffer = zBuffer;
				if (selectionBufferEnabled) {

					final int[] srcPixel = selectionBuffer;

					for (int x = x1; x <= x0; x++) {
						// Example: y = 4.3 gives row 4 with weight 0.3 and row 5 with weight 0.7.
						// A negative y gets weight 0, because the cast truncates toward zero.
						ypos = (int) yLocation;

						if (yLocation < weightOffset) {
							weight = 0;
						}
						else {
							weight = yLocation - ypos;
						}

						index = ypos * dstWidth + xpos;

						// apply weight for current
						if (zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
							dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, weight);
							srcPixel[index] = objectId;
						}

						// apply weight for next
						ypos++;
						index = ypos * dstWidth + xpos;

						// Only the row below is bounds-checked; it can reach height when y lies on
						// the last row.
						if ((ypos) < dstHeight) {
							if (zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
								dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, 1.0 - weight);
								srcPixel[index] = objectId;
							}

						}

						// increment
						xpos++;
						yLocation += yDelta;
						zLocation += zDelta;
					}
				}
				else {
					for (int x = x1; x <= x0; x++) {
						ypos = (int) yLocation;

						if (yLocation < weightOffset) {
							weight = 0;
						}
						else {
							weight = yLocation - ypos;
						}

						index = ypos * dstWidth + xpos;

						// apply weight for current
						if (zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
							dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, weight);
						}

						// apply weight for next
						ypos++;
						index = ypos * dstWidth + xpos;

						if ((ypos) < dstHeight) {
							if (zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
								dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, 1.0 - weight);
							}

						}

						// increment
						xpos++;
						yLocation += yDelta;
						zLocation += zDelta;
					}
				}
			}
			else {
				if (selectionBufferEnabled) {
					final int[] srcPixel = selectionBuffer;

					for (int x = x1; x <= x0; x++) {
						ypos = (int) yLocation;

						if (yLocation < weightOffset) {
							weight = 0;
						}
						else {
							weight = yLocation - ypos;
						}

						index = ypos * dstWidth + xpos;
						// apply weight for current
						dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, weight);
						srcPixel[index] = objectId;

						// apply weight for next
						ypos++;
						index = ypos * dstWidth + xpos;

						if ((ypos) < dstHeight) {
							dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, 1.0 - weight);
							srcPixel[index] = objectId;
						}

						// increment
						xpos++;
						yLocation += yDelta;
					}
				}
				else {
					for (int x = x1; x <= x0; x++) {
						ypos = (int) yLocation;

						if (yLocation < weightOffset) {
							weight = 0;
						}
						else {
							weight = yLocation - ypos;
						}

						index = ypos * dstWidth + xpos;
						// apply weight for current
						dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, weight);

						// apply weight for next
						ypos++;
						index = ypos * dstWidth + xpos;

						if ((ypos) < dstHeight) {
							dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, 1.0 - weight);
						}

						// increment
						xpos++;
						yLocation += yDelta;
					}
				}
			}

		}
		else {
			// y direction, walked from by with start values bx, az
			if (by < ay) {
				// swap
				double temp;
				temp = bz;
				bz = az;
				az = temp;
			}
			else {
				// swap
				double temp;
				temp = ay;
				ay = by;
				by = temp;

				temp = ax;
				ax = bx;
				bx = temp;
			}

			span = ay - by;

			if (span < 1.0) {
				return;
			}

			y1 = (int) Math.round(by);
			y0 = (int) Math.round(ay);

			invLength = 1.0 / span;
			t = (y1 - by) * invLength;

			xDelta = (ax - bx) * invLength;
			xLocation = bx + (ax - bx) * t;

			zDelta = invLength * (bz - az);
			zLocation = az + t * (bz - az);

			ypos = y1;

			if (isDepthTest) {
				// render line only when there is no pixel in front of it
				final float[] dstZBuffer = zBuffer;
				if (selectionBufferEnabled) {
					final int[] srcPixel = selectionBuffer;

					for (int y = y1; y <= y0; y++) {
						// The cast truncates x; the fractional part becomes the weight of the
						// current column and its complement goes to the column to the right.
						xpos = (int) xLocation;

						if (xLocation < weightOffset) {
							weight = 0;
						}
						else {
							weight = (xLocation - xpos);
						}

						index = ypos * dstWidth + xpos;

						// apply weight for current
						if (zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
							dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, weight);
							srcPixel[index] = objectId;
						}

						// apply weight for next, depth tested against the current pixel
						int next = index + 1;
						xpos++;

						// Unlike the non-depth branch, the neighbour is kept off the next row by
						// the xpos < dstWidth check.
						if (xpos < dstWidth && zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
							dstPixel[next] = PackedColor.blend(dstPixel[next], red, green, blue, 1 - weight);
							srcPixel[next] = objectId;
						}

						// increment
						xLocation += xDelta;
						ypos++;
						zLocation += zDelta;
					}
				}
				else {
					for (int y = y1; y <= y0; y++) {
						xpos = (int) xLocation;

						if (xLocation < weightOffset) {
							weight = 0;
						}
						else {
							weight = (xLocation - xpos);
						}

						index = ypos * dstWidth + xpos;

						// apply weight for current
						if (zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
							dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, weight);
						}

						// apply weight for next, depth tested against the current pixel
						int next = index + 1;
						xpos++;

						if (xpos < dstWidth && zLocation <= (dstZBuffer[index] + Z_BUFFER_TOLERANCE_LINES)) {
							dstPixel[next] = PackedColor.blend(dstPixel[next], red, green, blue, 1 - weight);
						}

						// increment
						xLocation += xDelta;
						ypos++;
						zLocation += zDelta;
					}
				}

			}
			else {
				// draw without depth testing
				if (selectionBufferEnabled) {
					final int[] srcPixel = selectionBuffer;

					for (int y = y1; y <= y0; y++) {
						xpos = (int) xLocation;

						if (xLocation < weightOffset) {
							weight = 0;
						}
						else {
							weight = (xLocation - xpos);
						}

						index = ypos * dstWidth + xpos;

						// apply weight for current
						dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, weight);
						srcPixel[index] = objectId;

						// apply weight for next
						xpos++;
						index = ypos * dstWidth + xpos;

						if ((xpos) < dstWidth) {
							dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, 1 - weight);
							srcPixel[index] = objectId;
						}

						// increment
						xLocation += xDelta;
						ypos++;
					}
				}
				else {
					for (int y = y1; y <= y0; y++) {
						xpos = (int) xLocation;

						if (xLocation < weightOffset) {
							weight = 0;
						}
						else {
							weight = (xLocation - xpos);
						}

						index = ypos * dstWidth + xpos;

						// apply weight for current
						dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, weight);

						// apply weight for next
						xpos++;
						index = ypos * dstWidth + xpos;

						if ((xpos) < dstWidth) {
							dstPixel[index] = PackedColor.blend(dstPixel[index], red, green, blue, 1 - weight);
						}

						// increment
						xLocation += xDelta;
						ypos++;
					}
				}

			}

		}

	}

	/**
	 * Draws the line as a quad two flat triangles wide. vy is the unit direction from b to a, and
	 * vz is a screen-plane perpendicular of length width / 2 obtained by crossing vy with (0, 0,
	 * -1). Each end is first pushed outward by half the width along the line, but only when the
	 * moved point's x stays below the buffer width; the line's own vertices are moved.
	 */
	private void renderWideLine(final Line line, final double width, final boolean isDepthTest, final int aaFactor) {
		double w2 = width / 2.0;

		Vertex a = line.vertex1;
		Vertex b = line.vertex2;
		Vector3d vx = new Vector3d(0, 0, -1);

		Vector3d vy = Vector3d.sub(a.vec(), b.vec()).normalize();
		Vector3d vz = Vector3d.scale(w2, Vector3d.crossProduct(vy, vx).normalize());

		// Subtracting -w2 * vy moves a by +w2 along vy, away from b; the next step moves b the
		// opposite way.
		Vector3d tmp = Vector3d.sub(a.vec(), Vector3d.scale(-w2, vy));
		if (tmp.x < this.width) {
			a.setPosition(tmp);
		}
		tmp = Vector3d.sub(b.vec(), Vector3d.scale(w2, vy));
		if (tmp.x < this.width) {
			b.setPosition(tmp);
		}

		// t1 and t2 straddle a and t3 and t4 straddle b, so the two triangles share the diagonal
		// t3 to t2.
		Vertex t1, t2, t3, t4;
		t1 = a.getCopy();
		t1.setPosition(Vector3d.add(t1.vec(), vz));
		t2 = a.getCopy();
		t2.setPosition(Vector3d.sub(t2.vec(), vz));
		t3 = b.getCopy();
		t3.setPosition(Vector3d.add(t3.vec(), vz));
		t4 = b.getCopy();
		t4.setPosition(Vector3d.sub(t4.vec(), vz));

		int col = line.getColor();

		// [t1, t3, t2] + [t3, t2, t4]

		renderFlatTriangle(t1, t3, t2, vx, col, 0, line.selectionId, isDepthTest, aaFactor);
		renderFlatTriangle(t3, t2, t4, vx, col, 0, line.selectionId, isDepthTest, aaFactor);

	}

	/**
	 * Replaces exact zero with 1e-7 so slope divisions yield large finite values instead of
	 * infinity or NaN.
	 */
	private static double sanatizeZero(double dCf) {
		return dCf == 0 ? 0.0000001 : dCf;
	}

	/**
	 * x and y are buffer (supersampled) pixels; -1 is returned when selection is off or the point
	 * lies outside.
	 */
	public int getIdAt(int x, int y) {
		if (!selectionBufferEnabled) {
			return -1;
		}
		else if (((x >= 0) && (y >= 0)) && ((x <= (width - 1)) && (y <= (height - 1)))) {
			return selectionBuffer[width * y + x];
		}
		return -1;
	}

	public Image getImage() {
		// Copies the whole colour array into the image on every call, so the returned image
		// reflects all drawing since prepare.
		image.setRGB(0, 0, width, height, pixels, 0, width);
		return image;
	}

	public boolean isSelectionBufferEnabeld() {
		return selectionBufferEnabled;
	}

	/**
	 * Points outside the buffer count as visible; inside, z passes when it is at or nearer than
	 * the stored depth, with no tolerance.
	 */
	public boolean isZLessOrEqual(int x, int y, double z) {
		// points outside the buffer are treated as visible
		if (!((x < 0 || y < 0) || (x > width - 1 || y > height - 1))) {
			if (!(z <= this.zBuffer[this.width * y + x])) {
				return false;
			}
		}
		return true;
	}

	public void prepare() {
		// Buffers are reallocated only after a size change to a positive size; clearing happens on
		// every call.
		if (needsBufferUpdate && width > 0 && height > 0) {
			pixels = new int[width * height];
			zBuffer = new float[width * height];
			if (selectionBufferEnabled) {
				selectionBuffer = new int[width * height];
			}
			image = new BufferedImage(width, height, 2);
			needsBufferUpdate = false;
		}
		clearColorBuffer();
		clearZBuffer();
		clearIdBuffer();
	}

	public void prepareForText(double tempWidth, double tempHeight, int aaFactor) {
		// Sizes are truncated before scaling, matching renderImageMask, so the mask rows read
		// there fit the image.
		int intWidth = (int) tempWidth * aaFactor;
		int intHeight = (int) tempHeight * aaFactor;

		// The image is replaced only when too small in either dimension, and the old graphics
		// context is disposed first.
		if (this.tempTextImage == null || this.tempTextImage.getWidth() < intWidth || this.tempTextImage.getHeight() < intHeight) {

			if (tempTextImageGraphics != null) {
				tempTextImageGraphics.dispose();
			}
			this.tempTextImage = new BufferedImage(intWidth, intHeight, 1);

			this.tempTextImageGraphics = (this.tempTextImage.createGraphics());
		}

	}

	/**
	 * Draws text straight onto the given graphics at the pen point (location + bounding box origin
	 * - offset), rotated about that point. The font is scaled only when fontScreenScale exceeds 1.
	 */
	public void renderDefferedText(final TextNode text, Graphics2D g, boolean textAA, int aaFactor, double fontScreenScale, int xLocation, int yLocation) {
		Font localFont;
		if (fontScreenScale > 1.0) {
			localFont = text.font.deriveFont((float) (fontScreenScale * text.font.getSize()));
		}
		else {
			localFont = text.font;
		}
		g.setFont(localFont);
		g.setColor(new Color(text.color));

		if (textAA) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		final float penX = (float) ((xLocation + text.boundingBox.x) - text.offsetX);
		final float penY = (float) ((yLocation + text.boundingBox.y) - text.offsetY);

		g.translate(penX, penY);
		g.rotate(text.rotationAngle);
		g.drawString(text.text, 0, 0);
		// The rotation is undone before the translation, in reverse order of application, leaving
		// g as it was.
		g.rotate(-text.rotationAngle);
		g.translate(-penX, -penY);

	}

	public void renderFace(final Face face, final boolean isDepthTest, final int aaFactor) {
		// Transparency 255 would leave the existing pixel almost unchanged, so the face is skipped
		// entirely.
		if (face.material.transparency == 255) {
			// face transparency is 255, it will not be rendered
			return;
		}
		int transparency = face.material.transparency;
		if (!face.material.flatShading) {
			this.renderGouraudTriangle(face.v1, face.v2, face.v3, face.normal, transparency, face.selectionId, isDepthTest, aaFactor);
			// A quad is split into (v1, v2, v3) and (v1, v3, v4), sharing the v1 to v3 diagonal.
			if (face.v4 != null) {
				this.renderGouraudTriangle(face.v1, face.v3, face.v4, face.normal, transparency, face.selectionId, isDepthTest, aaFactor);
			}
		}
		else {
			// The flat path lights the material colour by the face normal; the Gouraud path uses
			// the vertex colours.
			this.renderFlatTriangle(face.v1, face.v2, face.v3, face.normal, face.material.color, transparency, face.selectionId, isDepthTest, aaFactor);
			if (face.v4 != null) {
				this.renderFlatTriangle(face.v1, face.v3, face.v4, face.normal, face.material.color, transparency, face.selectionId, isDepthTest, aaFactor);
			}
		}
	}

	public void renderLine(final Line line, final boolean isDepthTest, final int aaFactor, final boolean isAntialiased) {
		// Work here is in unscaled coordinates, with the screen box 0..width/aaFactor-1.
		lineClipTempScreenRect.setFrame(0, 0, width / aaFactor - 1, height / aaFactor - 1);
		Vector3d v1 = line.vertex1.vec;
		Vector3d v2 = line.vertex2.vec;
		// The line's box runs from floor of the minimum to ceil of the maximum end coordinate.
		lineClipTempRect.x = Math.floor(v1.x < v2.x ? v1.x : v2.x);
		lineClipTempRect.y = Math.floor(v1.y < v2.y ? v1.y : v2.y);
		lineClipTempRect.width = Math.ceil(v1.x > v2.x ? v1.x : v2.x) - lineClipTempRect.x;
		lineClipTempRect.height = Math.ceil(v1.y > v2.y ? v1.y : v2.y) - lineClipTempRect.y;

		if (!lineClipTempRect.intersects(lineClipTempScreenRect)) {
			return;
		}

		// Lines fully inside skip clipping; otherwise clipLine edits the line's vertices before
		// drawing and can reject the line.
		if (!lineClipTempScreenRect.contains(lineClipTempRect)) {
			if (!this.clipLine(line, aaFactor)) {
				return;
			}
		}

		if (isAntialiased) {
			this.renderLineWu(line.vertex1, line.vertex2, line.color, line.selectionId, isDepthTest, aaFactor);
		}
		else {
			this.renderLineSimple(line.vertex1, line.vertex2, line.color, line.selectionId, isDepthTest, aaFactor);
		}
	}

	public void renderText(final TextNode text, boolean textAA, int aaFactor, double fontScreenScale) {
		Rectangle2D tempRect = text.boundingBox;

		this.prepareForText(tempRect.width, tempRect.height, aaFactor);

		// The scratch image is filled with the key colour over the rasterizer's width and height,
		// then text is drawn in white.
		this.tempTextImageGraphics.setColor(tempTextColorKey);
		this.tempTextImageGraphics.fillRect(0, 0, width, height);
		this.tempTextImageGraphics.setColor(tempTextColor);
		// The font scale includes the supersampling factor so the text matches the buffer's
		// resolution.
		fontScreenScale = fontScreenScale * aaFactor;
		this.tempTextImageGraphics.setFont(fontScreenScale > 1.0 ? text.font.deriveFont((float) (fontScreenScale * text.font.getSize())) : text.font);

		this.tempTextImageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, textAA ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		// Text is placed at the negated, scaled offsets so its bounding box starts at the scratch
		// image origin.
		double tx = -text.offsetX * aaFactor;
		double ty = -text.offsetY * aaFactor;

		this.tempTextImageGraphics.translate(tx, ty);
		this.tempTextImageGraphics.rotate(text.rotationAngle);
		this.tempTextImageGraphics.drawString(text.text, 0, 0);
		this.tempTextImageGraphics.rotate(-text.rotationAngle);
		this.tempTextImageGraphics.translate(-tx, -ty);
		this.tempTextImage.flush();

		// The text antialiasing flag selects blended versus hard stamping in renderImageMask.
		this.renderImageMask(tempRect, this.tempTextImage, text.color, text.selectionId, textAA, aaFactor);
	}

	public void setLightmap(Lightmap lightmap) {
		// A null lightmap leaves the previous table in place.
		if (lightmap != null)
			diffuse = lightmap.diffuse;
	}

	public void setSelectionBufferEnabled(boolean isEnabled) {
		// A repeated call with the same value keeps the existing buffer and its ids.
		if (selectionBufferEnabled == isEnabled) {
			return;
		}
		selectionBufferEnabled = isEnabled;
		if (selectionBufferEnabled) {
			// A fresh array holds 0 in every pixel until the next prepare clears it to -1.
			selectionBuffer = new int[width * height];
		}
		else {
			selectionBuffer = null;
		}
	}

	public void setSize(int width, int height) {
		// An unchanged size keeps the buffers; otherwise prepare must run before drawing, because
		// the old arrays remain until it reallocates them.
		if (this.width == width && this.height == height) {
			return;
		}
		this.width = width;
		this.height = height;
		needsBufferUpdate = true;
	}
}
