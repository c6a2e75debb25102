/*
 * Mutable integer point with value equality on x and y.
 */
package com.tencent.mtt.browser.point;

public class Point2 {
	public int x;
	public int y;
	public Point2(int cx, int cy){
		this.x = cx;
		this.y = cy;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Point2) {
			Point2 p = (Point2) obj;
			if (p.x == this.x && p.y == this.y) {
				return true;
			}
		}
		return false;
	}


	@Override
	public int hashCode() {
		// Hashes the joined decimal digits, so (1, 23) and (12, 3) share a hash while staying
		// unequal.
		return (x+"" + y).hashCode();
	}
	
	@Override
    public String toString()
    {        
        return "mX " + x + " mY " + y;
    }	
	
}
