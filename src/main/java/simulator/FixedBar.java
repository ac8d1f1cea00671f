/*
 * Models a fixed wall segment between two nodes that masses collide with and slide along.
 * calcLineBasic caches the endpoints, unit direction and length that every test here reads, so
 * calcLine must run after the nodes move. link finds the neighbouring bars at each end, and
 * passSide uses them to hand a mass to the next or previous bar. collisionTest records in
 * colinearHash the side each mass started on; saveTweakPosition later nudges each recorded mass
 * off the line and empties the map. The containPoint methods project a mass's next position onto
 * the bar and mark, on the mass, whether it ran off an end.
 */
package simulator;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FixedBar extends Spring{
    /**
     * Maps a Mass to the Integer side from whichSide that it held when it reached this bar.
     * collisionTest and passSide add entries; a miss in collisionTest or intersectsRect removes
     * them.
     */
    Map colinearHash = new HashMap();
    double length;
    double dx,dy;
    double x1,y1;
    double x2,y2;
    FixedBar prevBar;
    FixedBar nextBar;
    int myID;
    boolean debug = false;
    /**
     * True when prevBar's b node is not this bar's a, meaning the neighbour runs the opposite way;
     * its cross and side signs must then be flipped.
     */
    boolean prevReversed = false;
    boolean nextReversed = false;
    double width, height;

    /**
     * With 0.0001, masses within 0.0005 of an end are pushed 0.0005 inward, then 0.0001 sideways.
     */
    double tweak = 0.0001;

    FixedBar( Node n1, Node n2 ){
        super(n1,n2);
        calcLineBasic();
    }

    /**
     * If several bars match an end, the last one in the array wins.
     */
    void link( FixedBar bars[] ){

        prevBar = null;
        nextBar = null;
        for( int i = 0; i < bars.length; i++ ){
            if( bars[i] != this ){
                if( bars[i].refersTo(a)){
                    prevBar = bars[i];
                }
                if( bars[i].refersTo(b)){
                    nextBar = bars[i];
                }
            }
        }
        if( prevBar != null ){ prevReversed = (prevBar.b != a); }
        if( nextBar != null ){ nextReversed = (nextBar.a != b); }
    }

    void calcLine(){
        calcLineBasic();
    }

    /**
     * dx and dy become the unit direction, while width and height keep the signed extent; the
     * box test normalises it. For a=(0,0), b=(3,4): length 5, dx 0.6, dy 0.8, width 3, height 4. Coincident
     * nodes give NaN directions.
     */
    private void calcLineBasic(){
        x1 = a.x; y1 = a.y;
        x2 = b.x; y2 = b.y;
        dx = x2-x1; dy = y2-y1;
        length = Math.sqrt( dx*dx + dy*dy );
        dx /= length;
        dy /= length;
        width = x2-x1;
        height = y2-y1;
    }

    /**
     * Gives the turn from this bar into nextBar as the cross product of the two unit directions,
     * negated when nextBar is stored reversed. For this bar along (1,0) and next along (0,1): 0*0
     * - 1*1 = -1. nextBar must be set by link.
     */
    double crossNext(){
        double cross = nextBar.dx*dy - nextBar.dy*dx ;
        return( nextReversed ? -cross : cross );

    }

    double crossPrev(){
        double cross = dx*prevBar.dy - dy*prevBar.dx ;
        return( prevReversed ? -cross : cross );
    }

    void applyForces(double dt){
    }

    void draw( Graphics g, int left, int top ){
        g.setColor( new Color( 0x0099FF ));
        super.draw( g, left, top );
        g.setColor( new Color( 0 ));
    }

    /**
     * Splits (x,y) into along (dot) and across (cross, on axis (dy,-dx)) parts, scales them by sx
     * and sy, and rebuilds the vector. Example: bar along x, (2,3) with sx 1, sy -1 gives dot 2,
     * cross 3, result (2,-3).
     */
    double[] reflect( double x, double y, double sx,double sy ){
        double dot = x*dx + y*dy;
        double cross = x*dy - y*dx;
        dot*= sx;
        cross*= sy;
        double rx = dot*dx + cross*dy;
        double ry = dot*dy + cross*-dx;
        return  new double[]{ rx, ry };
    }

    /**
     * Slides the mass from where its step hits the bar's line by the step's leftover along the
     * bar, times friction. Example: bar (0,0)-(10,0), mass (2,1), step (2,-2): hit (3,0), leftover
     * 1, friction 0.5 gives (3.5,0), d 3.5, moveBar 0. A parallel step returns its plain end
     * point.
     */
    double[] containPointFriction( Mass m, double friction, double margin ){
        double xend = m.x + m.dx;
        double yend = m.y + m.dy;

        double i[] = intersectPoint( m );
        if( i == null ){
            return new double[] { xend, yend };
        }
        double dxtemp = xend - i[0];
        double dytemp = yend - i[1];
        double d = ((i[0]-x1)*dx + (i[1]-y1)*dy);
        double dis = (dxtemp*dx + dytemp*dy);
        dis *= friction;
        d += dis;

        if( d < 0 ){
            if( debug ){
                System.out.println("containPoint - dot < 0" );
            }
            m.moveBar = -1;
        }
        else if( d > length ){
            if( debug ){
                System.out.println("containPoint - dot > 0" );
            }
            m.moveBar = 1;
        }
        else{
            m.moveBar = 0;
        }
        return new double[] { i[0]+dis*dx, i[1]+dis*dy };
    }

    /**
     * The projection is not clamped, so the point may lie past an end while moveBar tells which
     * end.
     */
    double[] containPoint( Mass m ){
        double xend = m.x + m.dx;
        double yend = m.y + m.dy;
        double dxtemp = xend - x1;
        double dytemp = yend - y1;
        double d = (dxtemp*dx + dytemp*dy);
        if( d < 0 ){
            m.moveBar = -1;
        }
        else if( d > length ){
            m.moveBar = 1;
        }
        else{
            m.moveBar = 0;
        }
        return new double[] { x1 + d*dx, y1 + d*dy };
    }

    /**
     * Uses velocity (vx,vy), not the step, and pins the point to an end, recording it on the mass
     * as corner 0 at a or 1 at b.
     */
    double[] containPointClamp( Mass m ){
        double xend = m.x + m.vx;
        double yend = m.y + m.vy;
        double dxtemp = xend - x1;
        double dytemp = yend - y1;
        double d = (dxtemp*dx + dytemp*dy);
        if( d <= 0 ){
            d = 0;
            m.cornerBar = this;
            m.corner = 0;
            if( debug ){
                System.out.println("Clamp setting corner bar = " + myID + "corner = 0" );
            }
        }
        else if( d >= length ){
            d = length;
            m.cornerBar = this;
            m.corner = 1;
            if( debug ){
                System.out.println("Clamp setting corner bar = " + myID + "corner = 1" );
            }
        }
        else{
            m.cornerBar = null;
            if( debug ){
                System.out.println("Clamp setting corner bar = null (bar = " + myID + ")" );
            }
        }
        return new double[] { x1 + d*dx, y1 + d*dy };
    }

    /**
     * A stored side is used instead of the current one, so a mass now lying on the line still
     * counts from its original side. The step hits when it ends on the other side or on the line,
     * and the bar ends are not both strictly on one side of the step.
     */
    boolean collisionTest( Mass m ){

        double xstart = m.x;
        double ystart = m.y;
        double xend = m.x + m.dx;
        double yend = m.y + m.dy;

        Integer si = (Integer)colinearHash.get( m );
        int side = 0;
        boolean colinear = false;
        if( si != null ){
            colinear = true;
            side = si.intValue();
        }
        else{
            side = whichSide( xstart, ystart );
            if( side == 0 && debug ){
                System.out.println("Side zero (colinear) in collision test !" );
            }
        }
        int side2 = whichSide( xend, yend );
        // Example: side 1 with side2 -1 gives -1 and passes; 1 with 1 fails.
        boolean sideOk = ( side * side2 <= 0 );
        boolean cross1 = ( Geometry.relativeCCW( xstart, ystart, xend, yend, x1, y1 ) *
                           Geometry.relativeCCW( xstart, ystart, xend, yend, x2, y2 ) <= 0 );

        if( sideOk && cross1 ){
            if( !colinear ){
                colinearHash.put( m, new Integer(side) );
                if( debug ){
                    System.out.println("Added side = " + side + " to colinearHash for bar = " + myID );
                }
            }
            return true;
        }
        else{
            if( colinear ){
                colinearHash.remove( m );
                if( debug ){
                    System.out.println("Removed side  = " + side + " from colinearHash for bar = "+ myID );
                }
            }
            return false;
        }
    }

    int whichSide( double x, double y ){
        return( Geometry.relativeCCW( x1,y1,x2,y2,x,y ));
    }

    /**
     * Zero products pass, so touching or overlapping segments count; colinear disjoint ones such
     * as (0,0)-(1,0) and (2,0)-(3,0) give 1*1 and fail.
     */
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
     * Side of (px,py) from the directed segment by cross-product sign. Colinear points give -1
     * behind the start, 1 beyond the end, 0 on it. For (0,0)-(10,0): (5,-2) gives 1, (5,2) gives
     * -1, (15,0) gives 1.
     */
    public static int relativeCCW( double x1, double y1, double x2, double y2, double px, double py ){
        x2 -= x1; y2 -= y1;
        px -= x1; py -= y1;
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
        return ( ccw >= 0 ? (ccw <= 0 ? 0 : 1) : -1 );
    }

    /**
     * Solves for the fraction uanom/uadenom along the step where it meets the bar's infinite line,
     * so the point may fall outside both segments. A step that is parallel or of zero length gives
     * a denominator of 0 and null.
     */
    double[] intersectPoint( Mass m ){
        double xstart = m.x;
        double ystart = m.y;
        double xend = m.x + m.dx;
        double yend = m.y + m.dy;
        double uanom = (y2-y1)*(x1-xstart)-(x2-x1)*(y1-ystart);
        double uadenom = (y2-y1)*(xend-xstart)-(x2-x1)*(yend-ystart);

        if( uadenom == 0.0 ){
            return null;
        }
        double ix = xstart + (xend-xstart)*uanom/uadenom;
        double iy = ystart + (yend-ystart)*uanom/uadenom;
        if( uadenom == 0.0 ) System.out.println("Intersect: denom = 0" );
        return new double[] { ix, iy };
    }

    /**
     * Drops the stored side of a mass whose step box misses the bar's box, so the entry does not
     * linger.
     */
    boolean intersectsRect( Mass m ){
        boolean out = Geometry.intersects( Math.min(x1,x2),Math.min(y1,y2), Math.abs(width), Math.abs(height), m.x, m.y, m.dx, m.dy );
        if( !out && colinearHash.get( m ) != null ){
            colinearHash.remove( m );
        }
        return( out );
    }

    String asString(){

        String out = "myID = " + myID + " (" + x1 + ", " + y1 + ") -> (" + x2 + ", " + y2 + ")";
        // crossNext and crossPrev dereference the neighbour, so they are only called when it is
        // set.
        if( nextBar != null ){
            out = out + "\n\t nextBar = " + nextBar.myID + "crossNext = " + crossNext();
        }
        if( prevBar != null ){
            out = out + "\n\t prevBar = " + prevBar.myID + "crossPrev = " + crossPrev();
        }
        return( out );
    }

    /**
     * Side 1 moves along (dy,-dx), the side whichSide reports as 1; -1 and 0 move the opposite
     * way. Clearing the map means collisionTest must detect each mass afresh.
     */
    void saveTweakPosition(){
        Iterator it = colinearHash.keySet().iterator();
        while( it.hasNext() ){
            Mass m = (Mass)it.next();
            double distToStart = Math.sqrt( (x1 - m.x)*(x1 - m.x) + (y1 - m.y)*(y1 - m.y) );
            if( distToStart < tweak*5 ){
                m.x += dx*tweak*5;
                m.y += dy*tweak*5;
            }
            else if( distToStart > length - tweak*5 ){
                m.x += -dx*tweak*5;
                m.y += -dy*tweak*5;
            }
            if( m.cornerBar != null ){
                m.cornerBar = null;
            }
            Integer si = (Integer)colinearHash.get( m );
            int side = si.intValue();
            if( side == 1 ){
                m.x += dy*tweak;
                m.y += -dx*tweak;
            }
            else{
                m.x += -dy*tweak;
                m.y += dx*tweak;
            }
        }
        colinearHash.clear();
    }

    /**
     * Direction 1 hands over at b to nextBar, otherwise at a to prevBar. The side flips when that
     * neighbour runs reversed, e.g. 1 is stored as -1, so it stays geometrically the same. The
     * neighbour must not be null.
     */
    void passSide( int passDirection, int side, Mass m ){
        FixedBar passedBar;
        if( passDirection == 1 ){
            if( nextReversed ){ side = -side; }
            passedBar = nextBar;
        }
        else{
            if( prevReversed ){ side = -side; }
            passedBar = prevBar;
        }
        passedBar.colinearHash.put( m, new Integer(side) );
    }
}
