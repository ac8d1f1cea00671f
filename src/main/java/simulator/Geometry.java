/*
 * Static 2D helpers for the bar collision code: padded box overlap, point side, segment
 * intersection, line crossing point and vector mirroring. None of it keeps state.
 */
package simulator;

public class Geometry{

    /**
     * The second box's low edges move out by D while its far edges stay put, because x2 drops by D
     * and dx2 grows by D.
     */
    static final double D = .01;

    Geometry(){
    }

    /**
     * The first box must have non-negative size; the second is a start plus a signed extent.
     * Example: start 5, extent -2 becomes 3 and 2, then 2.99 and 2.01. Inclusive comparisons let
     * touching boxes count.
     */
    public static boolean intersects( double x1, double y1, double dx1, double dy1,
                                      double x2, double y2, double dx2, double dy2 ){
        if( dx2 < 0 ){
            x2 += dx2;
            dx2 *= -1.0;
        }
        if( dy2 < 0 ){
            y2 += dy2;
            dy2*= -1.0;
        }
        x2 -= D;
        y2 -= D;
        dx2 += D;
        dy2 += D;
        boolean out =
            ( x2 + dx2 >= x1 ) &&
            ( y2 + dy2>= y1 ) &&
            ( x2 <= x1 + dx1 ) &&
            ( y2 <= y1 + dy1 );
        return out;
    }

    /**
     * Same normalisation and padding as intersects, with the four checks in another order; the
     * result is the same.
     */
    public static boolean intersectsNew( double x1, double y1, double dx1, double dy1,
                                      double x2, double y2, double dx2, double dy2 ){
        if( dx2 < 0 ){
            x2 += dx2;
            dx2 = -dx2;
        }
        if( dy2 < 0 ){
            y2 += dy2;
            dy2 = -dy2;
        }
        x2 -= D;
        y2 -= D;
        dx2 += D;
        dy2 += D;
        boolean out =
            ( y2 <= y1 + dy1 ) &&
            ( x2 <= x1 + dx1 ) &&
            ( x2 + dx2 >= x1 ) &&
            ( y2 + dy2 >= y1 );
        return out;
    }

    public static boolean linesIntersect( double x1, double y1, double x2,double y2,  double x3,double y3, double x4,double y4 ){
        double cross1 = relativeCCW( x1,y1,x2,y2,x3,y3 );
        double cross2 = relativeCCW( x1,y1,x2,y2,x4,y4 );

        if( (cross1 * cross2) <= 0 ){
            double cross3 = relativeCCW( x3,y3,x4,y4,x1,y1 );
            double cross4 = relativeCCW( x3,y3,x4,y4,x2,y2 );
            if( (cross3 * cross4) <= 0 ){
                return true;
            }
        }
        return false;
    }

    /**
     * For (0,0)-(10,0): (5,-2) gives 1, (-5,0) gives -1, (5,0) gives 0.
     */
    public static int relativeCCW( double x1, double y1, double x2, double y2, double px, double py ){
        x2 -= x1;
        y2 -= y1;
        px -= x1;
        py -= y1;
        double ccw = px * y2 - py * x2;
        if( ccw == 0.0 ){
            ccw = px*x2 + py*y2;
            if( ccw > 0.0 ){
                px -= x2;
                py -= y2;
                ccw = px*x2 + py*y2;
                if( ccw < 0.0 ){
                    ccw = 0.0;
                }
            }
        }
        return(  ccw >= 0 ? (ccw <= 0 ? 0 : 1) : -1 );
    }

    static double[] intersectPoint( double x1, double y1, double x2,double y2,  double x3,double y3,double x4,double y4 ){

        double uanom = (y2-y1)*(x1-x3)-(x2-x1)*(y1-y3);
        double uadenom = (y2-y1)*(x4-x3)-(x2-x1)*(y4-y3);
        double ix = x3 + (x4-x3)*uanom/uadenom;
        double iy = y3 + (y4-y3)*uanom/uadenom;
        return( new double[] { ix, iy } );
    }

    static double[] reflect( double x1, double y1, double x2,double y2, double x, double y ){
        x2 -= x1; y2 -= y1;
        double len = Math.sqrt(x2*x2 + y2*y2);
        double ux = x2/len;
        double uy = y2/len;
        double cross = x*uy - y*ux;
        double dot = x*ux + y*uy;
        double rx = dot*ux - cross*uy;
        double ry = dot*uy - cross*-ux;
        return new double[] { rx , ry };
    }
}
