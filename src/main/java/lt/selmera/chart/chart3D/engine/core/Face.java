/*
 * Represents a planar triangle or quadrilateral with its material and plane equation. Both
 * setVertices overloads drop repeated neighbours and reject faces with fewer than three distinct
 * corners. Otherwise they store the corners, compute the normal from the first three, then compute
 * the plane distance. getDistanceToPoint and maxZ read this stored geometry, and getCopy rebuilds
 * a face from copied vertices by the same path.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.util.DoubleComparator;

class Face
	extends Renderable
{
	protected Vertex v1;
	protected Vertex v2;
	protected Vertex v3;
	protected Vertex v4;

	protected Material material;
	protected double distance; // distance term of the plane of this face
	protected Vector3d normal;
	/**
	 * True when the computed normal was flipped to keep its z component from being positive.
	 */
	private boolean reversed;

	private boolean isCachedMaxZ;
	private double maxZ;

	public Face()
	{
	}

	private void calculateDistance()
	{
		// Chosen so that normal·p + distance = 0 for every point p on the plane through v1. It
		// must run after calculateNormal, which sets normal.
		distance = -Vector3d.dot(normal, v1.vec);
	}

	private void calculateNormal()
	{
		// Reuses the existing vector when present, so holders of the reference see the new values.
		if(normal == null) normal = new Vector3d();
		reversed = false;
		if(v1 == null || v2 == null || v3 == null)
		{
			normal.x = 0;
			normal.y = 0;
			normal.z = 0;
		}
		else
		{
			Vector3d.getNormal(v1.vec(), v2.vec(), v3.vec(), normal);
			// ensure the normal's z component is not positive
			if(DoubleComparator.greaterThan(normal.z, 0))
			{
				normal.reverse();
				reversed = true;
			}
		}
	}

	private boolean setVeticlesInternal(Vertex vv1, Vertex vv2, Vertex vv3, Vertex vv4)
	{
		this.v1 = vv1;
		this.v2 = vv2;
		this.v3 = vv3;
		this.v4 = vv4;

		// Clears the max-z flag so that maxZ recomputes from the new vertices.
		isCachedMaxZ = false;

		// calculate Face's normal vector
		calculateNormal();

		// calculate Face distance
		calculateDistance();

		return true;
	}

	public Face getCopy()
	{
		Face face = new Face();
		face.setMaterial(material.getCopy());
		face.distance = distance;
		face.normal = normal == null ? null : normal.getCopy();
		face.reversed = reversed;
		face.selectionId = selectionId;
		// setVertices recomputes normal, reversed and distance from the copied vertices,
		// overwriting the values copied above. Triangles, where v4 is null, go through the
		// 3-argument overload.
		if (v4 == null)
			face.setVertices(v1.getCopy(), v2.getCopy(), v3.getCopy());
		else
			face.setVertices(v1.getCopy(), v2.getCopy(), v3.getCopy(), v4.getCopy());
		return face;
	}

	public Double getDistance()
	{
		return distance;
	}

	public Double getDistanceToPoint(Vector3d point)
	{
		// Signed plane value. Example: normal (0,0,-1) with v1 at z = 5 gives distance 5; a point
		// at z = 2 yields −2 + 5 = 3, and any point on the plane yields 0.
		return Vector3d.dot(normal, point) + distance;
	}

	public Material getMaterial()
	{
		return material;
	}

	public Vector3d getNormal()
	{
		return normal;
	}

	public Vertex getVertex(int index)
	{
		// Indices 0–3 map to v1–v4; index 3 is null for a triangle, and any other index returns
		// null.
		switch (index)
		{
			case 0:
				return v1;
			case 1:
				return v2;
			case 2:
				return v3;
			case 3:
				return v4;
			default:
				return null;
		}
	}

	public boolean isReversed()
	{
		return reversed;
	}

	public double maxZ()
	{
		if(!isCachedMaxZ)
		{
			// Largest z among the corners, counting v4 only when it is present.
			double maxZ = v1.vec.z;
			if(v2.vec.z > maxZ) maxZ = v2.vec.z;
			if(v3.vec.z > maxZ) maxZ = v3.vec.z;
			if(v4 != null && v4.vec.z > maxZ) maxZ = v4.vec.z;
			this.maxZ = maxZ;
		}
		return maxZ;
	}

	public void setMaterial(Material material)
	{
		this.material = material;
	}

	public boolean setVertices(Vertex vv1, Vertex vv2, Vertex vv3)
	{
		Vertex tmp1, tmp2, tmp3;

		// Each vertex equal to its cyclic successor is dropped and the rest shift left. All three
		// pairs are adjacent, so any duplicate leaves at most two vertices and returns false
		// without changing the face.
		tmp1 = vv1.equals(vv2) ? null : vv1;
		tmp2 = vv2.equals(vv3) ? null : vv2;
		tmp3 = vv3.equals(vv1) ? null : vv3;
		if (tmp1 == null)
		{
			tmp1 = tmp2;
			tmp2 = null;
		}
		if (tmp2 == null)
		{
			tmp2 = tmp3;
			tmp3 = null;
		}

		if (tmp3 == null)
		{
			return false;
		}
		else
		{
			return setVeticlesInternal(tmp1, tmp2, tmp3, null);
		}
	}

	public boolean setVertices(Vertex vv1, Vertex vv2, Vertex vv3, Vertex vv4)
	{
		// keep, in order, each vertex that differs from the next one
		Vertex tmp1 = null, tmp2 = null, tmp3 = null, tmp4 = null;

		if (!vv1.equals(vv2))
		{
			tmp1 = vv1;
		}
		if (!vv2.equals(vv3))
		{
			if (tmp1 == null) tmp1 = vv2;
			else tmp2 = vv2;
		}
		if (!vv3.equals(vv4))
		{
			if (tmp1 == null) tmp1 = vv3;
			else if (tmp2 == null) tmp2 = vv3;
			else tmp3 = vv3;
		}
		if (!vv4.equals(vv1))
		{
			if (tmp1 == null) tmp1 = vv4;
			else if (tmp2 == null) tmp2 = vv4;
			else if (tmp3 == null) tmp3 = vv4;
			else tmp4 = vv4;
		}

		// Example A, A, B, C: vv1 is dropped because it equals vv2, leaving A, B, C with tmp4
		// null, so a triangle is stored. Fewer than three kept vertices returns false and leaves
		// the face unchanged.
		if (tmp3 == null)
		{
			return false;
		}
		return setVeticlesInternal(tmp1, tmp2, tmp3, tmp4);
	}
}
