/*
 * Builds a 4×4 row-major affine matrix and applies it to Point3D values around a caller-supplied
 * pivot. The full constructor starts from a diagonal scale. It then left-multiplies rotations
 * about x, then y, then z, and finally writes the translation into column 3, so a point p maps to
 * Rz·Ry·Rx·S·(p − offset) + t + offset. transform copies the point and delegates to
 * transformInplace, which does all the arithmetic and never reads row 3 of the matrix.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.math.geom.Point3D;

public class Transformation3D
{
	/**
	 * Indexed [row][column]; columns 0–2 hold the linear part and column 3 the translation, as
	 * transformInplace reads them.
	 */
	private double[][] matrix;
	/**
	 * Rotation fields hold radians converted from the constructor's degree arguments, and the
	 * getters return these radian values.
	 */
	private double xRotation = 0;
	private double yRotation = 0;
	private double zRotation = 0;
	private double xScale = 1;
	private double yScale = 1;
	private double zScale = 1;

	public Transformation3D()
	{
		// allocate memory
		matrix = new double[4][4];

		matrix[0][0] = 1;
		matrix[1][0] = 0;
		matrix[2][0] = 0;
		matrix[3][0] = 0;

		matrix[0][1] = 0;
		matrix[1][1] = 1;
		matrix[2][1] = 0;
		matrix[3][1] = 0;

		matrix[0][2] = 0;
		matrix[1][2] = 0;
		matrix[2][2] = 1;
		matrix[3][2] = 0;

		matrix[0][3] = 0;
		matrix[1][3] = 0;
		matrix[2][3] = 0;
		matrix[3][3] = 1;
	}

	/**
	 * Rotation angles are in degrees. Example: rotation_z = 90 with unit scales and zero
	 * translation gives matrix[0][0] = cos 90° ≈ 0 and matrix[1][0] = 1, so (1,0,0) maps to about
	 * (0,1,0).
	 */
	public Transformation3D(double scaling_x, double scaling_y, double scaling_z,
							double translation_x, double translation_y, double translation_z,
							double rotation_x, double rotation_y, double rotation_z)
	{
		// Scratch space for two new rows. Both rows are computed from the old rows before either
		// is written back; writing one row first would feed its new values into the other row's
		// formula.
		double[] b = new double[8];

		// allocate memory
		matrix = new double[4][4];

		xRotation = Math.toRadians(rotation_x);
		yRotation = Math.toRadians(rotation_y);
		zRotation = Math.toRadians(rotation_z);

		xScale = scaling_x;
		yScale = scaling_y;
		zScale = scaling_z;

		// initialize scaling
		matrix[0][0] = scaling_x;
		matrix[1][0] = 0;
		matrix[2][0] = 0;
		matrix[3][0] = 0;

		matrix[0][1] = 0;
		matrix[1][1] = scaling_y;
		matrix[2][1] = 0;
		matrix[3][1] = 0;

		matrix[0][2] = 0;
		matrix[1][2] = 0;
		matrix[2][2] = scaling_z;
		matrix[3][2] = 0;

		matrix[0][3] = 0;
		matrix[1][3] = 0;
		matrix[2][3] = 0;
		matrix[3][3] = 1;

		// apply rotations
		if(rotation_x != 0)
		{
			// Rotation about x combines only rows 1 and 2, which left-multiplies the matrix by Rx.
			// An angle of exactly zero skips the block and leaves the matrix unchanged.
			double sin = StrictMath.sin(xRotation);
			double cos = StrictMath.cos(xRotation);

			b[0] = matrix[1][0] * cos - matrix[2][0] * sin;
			b[1] = matrix[1][1] * cos - matrix[2][1] * sin;
			b[2] = matrix[1][2] * cos - matrix[2][2] * sin;
			b[3] = matrix[1][3] * cos - matrix[2][3] * sin;

			b[4] = matrix[1][0] * sin + matrix[2][0] * cos;
			b[5] = matrix[1][1] * sin + matrix[2][1] * cos;
			b[6] = matrix[1][2] * sin + matrix[2][2] * cos;
			b[7] = matrix[1][3] * sin + matrix[2][3] * cos;

			matrix[1][0] = b[0];
			matrix[1][1] = b[1];
			matrix[1][2] = b[2];
			matrix[1][3] = b[3];

			matrix[2][0] = b[4];
			matrix[2][1] = b[5];
			matrix[2][2] = b[6];
			matrix[2][3] = b[7];
		}
		if(rotation_y != 0)
		{
			// About y, rows 0 and 2 combine, with the sign of sin placed opposite to the x and z
			// blocks, matching the right-handed Ry.
			double cos = StrictMath.cos(yRotation);
			double sin = StrictMath.sin(yRotation);

			b[0] = matrix[0][0] * cos + matrix[2][0] * sin;
			b[1] = matrix[0][1] * cos + matrix[2][1] * sin;
			b[2] = matrix[0][2] * cos + matrix[2][2] * sin;
			b[3] = matrix[0][3] * cos + matrix[2][3] * sin;

			b[4] = matrix[0][0] * -sin + matrix[2][0] * cos;
			b[5] = matrix[0][1] * -sin + matrix[2][1] * cos;
			b[6] = matrix[0][2] * -sin + matrix[2][2] * cos;
			b[7] = matrix[0][3] * -sin + matrix[2][3] * cos;

			matrix[0][0] = b[0];
			matrix[0][1] = b[1];
			matrix[0][2] = b[2];
			matrix[0][3] = b[3];

			matrix[2][0] = b[4];
			matrix[2][1] = b[5];
			matrix[2][2] = b[6];
			matrix[2][3] = b[7];
		}
		if(rotation_z != 0)
		{
			// About z, rows 0 and 1 combine; applied last, this rotation acts on the result of the
			// x and y rotations.
			double cos = StrictMath.cos(zRotation);
			double sin = StrictMath.sin(zRotation);

			b[0] = matrix[0][0] * cos - matrix[1][0] * sin;
			b[1] = matrix[0][1] * cos - matrix[1][1] * sin;
			b[2] = matrix[0][2] * cos - matrix[1][2] * sin;
			b[3] = matrix[0][3] * cos - matrix[1][3] * sin;

			b[4] = matrix[0][0] * sin + matrix[1][0] * cos;
			b[5] = matrix[0][1] * sin + matrix[1][1] * cos;
			b[6] = matrix[0][2] * sin + matrix[1][2] * cos;
			b[7] = matrix[0][3] * sin + matrix[1][3] * cos;

			matrix[0][0] = b[0];
			matrix[0][1] = b[1];
			matrix[0][2] = b[2];
			matrix[0][3] = b[3];

			matrix[1][0] = b[4];
			matrix[1][1] = b[5];
			matrix[1][2] = b[6];
			matrix[1][3] = b[7];
		}

		// apply translation
		matrix[0][3] = translation_x;
		// Column 3 is still zero here, because each rotation only combined column-3 entries that
		// were zero. Overwriting it therefore adds the translation after scaling and rotation
		// instead of rotating it.
		matrix[1][3] = translation_y;
		matrix[2][3] = translation_z;
		matrix[3][3] = 1;
	}

	/**
	 * Keeps the given array itself, so later changes to m show up in transformations;
	 * transformInplace needs it to be at least 3×4. The rotation and scale getters still report 0
	 * and 1 for objects built this way.
	 */
	public Transformation3D(final double[][] m)
	{
		matrix = m;
	}

	public double getXRotation()
	{
		return xRotation;
	}

	public double getXScale()
	{
		return xScale;
	}

	public double getYRotation()
	{
		return yRotation;
	}

	public double getYScale()
	{
		return yScale;
	}

	public double getZRotation()
	{
		return zRotation;
	}

	public double getZScale()
	{
		return zScale;
	}

	// returns a transformed copy of the point, leaving the original unchanged
	public Point3D transform(Point3D p, double xOffset, double yOffset, double zOffset)
	{
		Point3D pp = new Point3D(p);
		transformInplace(pp, xOffset, yOffset, zOffset);
		return pp;
	}

	public Point3D transform(Point3D p, Point3D offset)
	{
		// Only offset's coordinates are read; offset acts as the pivot, as in transformInplace.
		return transform(p, offset.x, offset.y, offset.z);
	}

	// replaces original point with new transformed point in 3D space
	public void transformInplace(Point3D p, double xOffset, double yOffset, double zOffset)
	{
		// translate point by -offset
		double xx = p.x - xOffset;
		double yy = p.y - yOffset;
		double zz = p.z - zOffset;

		// apply matrix transformation
		double x = xx * matrix[0][0] + yy * matrix[0][1] + zz * matrix[0][2] + matrix[0][3];
		double y = xx * matrix[1][0] + yy * matrix[1][1] + zz * matrix[1][2] + matrix[1][3];
		double z = xx * matrix[2][0] + yy * matrix[2][1] + zz * matrix[2][2] + matrix[2][3];

		// translate point back by offset
		x += xOffset;
		y += yOffset;
		z += zOffset;

		// Example with the matrix from rotation_z = 90 and offset (1,1,0): point (2,1,0) becomes
		// (1,0,0) relative to the pivot, maps to (0,1,0), and is shifted back to (1,2,0), so it
		// has been rotated about the pivot.
		p.set(x, y, z);
	}
}
