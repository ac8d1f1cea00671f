package simulator;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nanoxml.XMLElement;

public class Model {

	//-------------------------------------------------------------------------
	//------------------------------------------------- private members
	//-------------------------------------------------------------------------

    private String name;
	protected Rectangle bounds;
    /**
     * Rule: nodes holds every Node, fixed or Mass, and masses must hold exactly the Mass instances
     * that are in nodes. update moves only entries of masses, while drawing and saving walk nodes,
     * so every add or delete has to touch both lists.
     */
    protected Vector nodes;
    protected Vector masses; // <- actually masses only, subset of 'nodes'
    protected Vector springs;
    protected double gravity;
    protected int gravityDirection;
    protected double friction;
    protected double springyness;
    protected Wave wave;
    protected boolean autoReverse;
    /**
     * 0 means either surface 1 or surface 2 may trigger the next auto-reverse; 1 or 2 means only
     * that surface may.
     */
    private int nextReverseSurface = 0;
    /**
     * Non-zero only between bounce() and the check in update() that reverses the wave and clears
     * it.
     */
    private int bounceLatch        = 0;
    /**
     * Null until setMergeFlags is called. merge reads the other model's array by the MERGE_
     * indices, so it needs NUM_MERGE_FLAGS entries.
     */
    public boolean[] mergeFlags;

    private static final int DEFAULT_N_NODES         = 64;
	private static final int DEFAULT_N_GROW_NODES    = 16;
	private static final int DEFAULT_N_SPRINGS       = 64;
	private static final int DEFAULT_N_GROW_SPRINGS  = 16;
    private static final double DEFAULT_GRAVITY      = 0.3;
    public static final double MAX_GRAVITY           = 4.0;
	private static final double DEFAULT_FRICTION     = 0.05;
    public static final double MAX_FRICTION          = 1.0;
	private static final double DEFAULT_SPRINGYNESS  = 0.2;
    public static final double MAX_SPRINGYNESS       = 0.5;
    private static final int GRAVITY_DOWN = 1;
    private static final int GRAVITY_OFF  = 0;
    private static final int GRAVITY_UP   = -1;

    //-------------------------------------------------------------------------
    //------------------------------------------------- collision handling
    //-------------------------------------------------------------------------

    static final String END_EMPTY = "/>"; // String used to end empty elements

    // Put some reasonable limits to the size of a file we will write
    static final int MAX_NODES   = 10000;
    static final int MAX_SPRINGS = 10000;

    // Simple ('discrete') approach to 'Sticky' vs 'Slippery' surfaces
    static final int STICKY   = 0;
    static final int SLIPPERY = 1;
    static final double STICKY_F     =  0.10; // Surface friction values
    static final double STICKY_R     = -0.75; // Surface reflectivity values
    static final double SLIPPERY_F   =  1.00; // Surface friction values
    static final double SLIPPERY_R   = -1.00; // Surface reflectivity values

    int stickyMode = -1;  // -1 means the stickiness is derived from the
                          //  surface friction/reflectivity values.

    // Initial values are same as original stickys
    double surfaceFriction     = STICKY_F; // Surface friction coefficient
    double surfaceReflection   = STICKY_R; // Surface reflection coefficient


    String comment = "";  // Comment string as imported from file

    /** How 'Merge' selects and imports subsets of information from one
        model into another */
    public static final int MERGE_M_AND_S = 0; // Masses/Springs
    public static final int MERGE_G       = 1; // Gravity
    public static final int MERGE_F       = 2; // Friction
    public static final int MERGE_K       = 3; // Springyness
    public static final int MERGE_SPEED   = 4; // Speed
    public static final int MERGE_AMP     = 5; // Amplitude
    public static final int MERGE_PHASE   = 6; // Phase
    public static final int MERGE_SURFACE_F= 7; // Surface Friction
    public static final int MERGE_SURFACE_R= 8; // Surface Reflectivity
    public static final int MERGE_GRAVITY_DIR= 9; // Gravity direction
    public static final int MERGE_WAVE_DIR= 10; // Muscle wave direction
    public static final int MERGE_AUTO_REVERSE = 11; // Auto-reverse setting
    public static final int NUM_MERGE_FLAGS   = 12; // How many flags?

    //-------------------------------------------------------------------------
    //------------------------------------------------- linearised bars
    //-------------------------------------------------------------------------

    /* All FixedBars are kept in a linear array which is rebuilt only when
     * bars are added or removed (flagged by 'dirtyBars'). */
    private FixedBar[] bars = new FixedBar[0];
    /**
     * Any code that adds or removes a FixedBar must set dirtyBars. update rebuilds the bars array
     * only when this flag is set.
     */
    private boolean dirtyBars = true;

    //-------------------------------------------------------------------------
    //------------------------------------------------- file format constants
    //-------------------------------------------------------------------------
    public static final int FILE_SINGLE_TYPE  = 0x0101;
    public static final int FILE_MAGIC        = 0x50da;
    /**
     * Settings byte layout: bits 0-1 hold gravityDirection+1, bits 2-3 hold wave mode+1, bit 4
     * holds auto-reverse and bit 5 says whether per-node mass flags follow.
     */
    static final int GRAVITY_MASK     = 0x03;
    static final int GRAVITY_SHIFT    = 0;
    static final int WAVE_MASK        = 0x0C;
    static final int WAVE_SHIFT       = 2;
    static final int AUTOREV_MASK     = 0x10;
    /**
     * Files without this bit have no per-node flag, and read then treats every node as a Mass.
     */
    static final int HAS_FIXED_NODES_MASK = 0x20;  // format change :(

    //-------------------------------------------------------------------------
    //------------------------------------------------- public constructors
    //-------------------------------------------------------------------------

    public Model(String newName, int width, int height) {

		name = newName;

		bounds = new Rectangle(0,0,width,height);

        nodes = new Vector(DEFAULT_N_NODES);
        masses = new Vector();
	    springs = new Vector(DEFAULT_N_SPRINGS);
		gravity = DEFAULT_GRAVITY;
        gravityDirection = GRAVITY_DOWN;
        friction = DEFAULT_FRICTION;
        springyness = DEFAULT_SPRINGYNESS;
        wave = new Wave();
        // The private variant is used so that an override of setAutoReverse is never called while
        // the object is still being constructed.
        setAutoReverseBasic(true);
	}

    public void setStickyMode(int mode) {
        // Set the stickyMode together with the matching surface
        // friction/reflection values.
        stickyMode = mode;
        // Any mode other than STICKY selects the slippery values. Passing -1 also sets the
        // slippery values but makes getStickyMode derive the mode again.
        if (mode == STICKY) {
            surfaceFriction   = STICKY_F;
            surfaceReflection = STICKY_R;
        } else { // SLIPPERY
            surfaceFriction   = SLIPPERY_F;
            surfaceReflection = SLIPPERY_R;
        }
    }

    /*----------------------------------------------------- getStickyMode
     * Stickiness is set by two values:  surfaceFriction and
     * surfaceReflection.  Unless a stickyMode has been set explicitly, this
     * derives a 'rough' STICKY or SLIPPERY value from the surface values.
     */
    public int getStickyMode() {
        // An explicit mode wins even if the surface values are changed later through the setters.
        // Otherwise only values near both slippery extremes count as SLIPPERY, e.g. friction 0.5
        // with reflection -0.95 gives STICKY.
        if (stickyMode != -1) return stickyMode;

        // How 'sticky' is this?  Check both the surface values...
        if ((surfaceFriction < 0.2) && (surfaceReflection > -0.8)) {
            return STICKY;
        } else {
            // Only both values near the slippery extremes count as slippery
            if ((surfaceFriction > 0.9) && (surfaceReflection < -0.9)) {
                return SLIPPERY;
            }
            else {
                return STICKY;
            }
        }
    }

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle rect) {
		bounds = rect;
	}

	public Model(String newName) {
		this(newName,651,422);
	}


    //-------------------------------------------------------------------------
    //------------------------------------------------- get/set model values
    //-------------------------------------------------------------------------

    public double getGravity() { return gravity; };
    public void setGravity(double newGrav) { gravity = newGrav; }

    public double getFriction() { return friction; }
    public void setFriction(double newFric) { friction = newFric; }

    public double getSpringyness() { return springyness; }
    public void setSpringyness(double newSpring) { springyness = newSpring; }


    //-------------------------------------------------------------------------
    //------------------------------------------------- handling auto-reverse
    //-------------------------------------------------------------------------

    /** Mark the gravity direction for this Model.  A gravity direction of
      * 0 ensures that no gravity will be applied when this Model is
      * simulated. */
    public void setGravityDirection(int dir) { gravityDirection = dir; }

    /** Get the gravity direction for this Model.  See 'setGravityDirection'. */
    public int getGravityDirection() { return gravityDirection; }

    /** Set auto-reverse and reset the bounce tracking state. */
    public void setAutoReverse(boolean reverse) {
        setAutoReverseBasic(reverse);
   }
    private void setAutoReverseBasic(boolean reverse) {
        autoReverse = reverse;
        nextReverseSurface = 0;
        bounceLatch = 0;
    }

    public boolean getAutoReverse() {
        return autoReverse;
    }

    /** Flag the linear FixedBar array for rebuilding before the next update. */
    public void setDirtyBars(boolean t) {
        dirtyBars = t;
    }

    /** Get the Merge Flags that determine which features we 'take' from
        the 'mergee'.  This is public so an external program can set up
        the flags before calling 'merge'.  */
    public boolean[] getMergeFlags() { return mergeFlags; }

    //-------------------------------------------------------------------------
    //------------------------------------------------- public methods
    //-------------------------------------------------------------------------

	public Wave getWave() {
		return wave;
    }
    public void setWave(Wave nW) {
        wave = nW; // Replace with passed Wave
    }

	public Vector getSprings() {
		return springs;
    }
	public Vector getNodes() {
		return nodes;
    }
	public Vector getMasses() {
		return masses;
	}

	public String getName() {
		return name;
    }

	public Muscle springToMuscle(Spring s) {
        /* Even if a spring is a FixedBar, this will turn it into a muscle
         * (ie, needs to lose fixedness as well as getting muscular.) */
		Muscle m = new Muscle(wave, s);
		// Replaces the link in place, keeping its index. s must be in springs, otherwise indexOf
		// gives -1 and setElementAt throws.
		springs.setElementAt(m,springs.indexOf(s));
        if (s instanceof FixedBar) dirtyBars = true;
		return m;
	}
	public Spring muscleToSpring(Muscle m) {
		Spring s = new Spring(m);
		springs.setElementAt(s,springs.indexOf(m));
		return s;
	}

	public Node addNode(int x, int y, boolean fixed) {
		Node n = (fixed ? new Node(x,y) : new Mass(x,y,0,0));
		nodes.addElement(n);
		if (!fixed) masses.addElement(n);
		return n;
	}

	public Spring addSpring(Node a, Node b) {
		Spring s = new Spring(a,b);
		springs.addElement(s);
		return s;
	}

    /** Add a new FixedBar.  Doesn't allow Bars to be constructed where there
      * are already 2 or more (applies to both Nodes of the new bar).  Doesn't
      * allow connections to Masses.
      *
      * <p>In cases where an illegal bar connection is requested, we silently
      * refuse to add a bar.</p>
      *
      * <p>If the bar appears to be added Ok(ie, it is not rejected as illegal)
      * then the linearised bar list is flagged as 'dirty' and will be
      * recreated before the model next runs.</p>
      */
    public void addFixedBar(Node a, Node b) {

        // Check connection legality
        if ((a instanceof Mass) || (b instanceof Mass)) return; // !!Note silent return
        // More than one link means the node already carries two fixed bars, which is the limit for
        // each end.
        if ((numFixedLinks(a) > 1) || (numFixedLinks(b) > 1)) return; // !!Note silent return

		FixedBar fb = new FixedBar(a,b);
		springs.addElement(fb);
        dirtyBars = true;
	}

    /** Discover the number of existing 'fixed' links attached to a given
      * Node.
      */
    private int numFixedLinks(Node n) {
        // Only FixedBars are counted; plain springs and muscles are ignored.
        int c = 0;
        for (int i=0; i<springs.size(); i++) {
            Spring origSpring = (Spring)springs.elementAt(i);
            if ((origSpring instanceof FixedBar) && origSpring.refersTo(n)) c++;
        }
        return c;
    }

	public void deleteSpring(Spring s) {
		springs.removeElement(s);
        // Only removing a FixedBar changes the bars array.
        if (s instanceof FixedBar) { this.dirtyBars = true; }
	}

    /** Rebuild the linear 'bars' array from the FixedBars in the Model,
      * number them and relink them to each other.
      */
    private void resetBars() {

        // Collect the fixed bars
        Vector fb = new Vector();
        int n = this.springs.size();
        for (int i=0; i<n; i++) {
            Object o = this.springs.elementAt(i);
            if (o instanceof FixedBar) { fb.addElement(o); }
        }

        // Do the linear list of bars
        this.bars = new FixedBar[fb.size()];
        for (int i=0; i<fb.size(); i++) {
            FixedBar b = (FixedBar)fb.elementAt(i);
            this.bars[i] = b;
            // myID is always the bar's index in the bars array.
            this.bars[i].myID = i;
        }

        // Rebuild links in the linear list of bars
        for (int i=0; i<this.bars.length; i++) {
            // Linking runs as a second pass so that every bar sees the complete array with all
            // myID values already set.
            this.bars[i].link(this.bars);
        }
        dirtyBars = false;

	}

	public void resetBarLines(Node n) {
        /* Force recalculation of slopes.
         * */
        int sz = springs.size();
        for (int i=0; i<sz; i++) {
			Spring s = (Spring)springs.elementAt(i);
            // Only bars ending at n are recalculated.
            if ((s instanceof FixedBar) && s.refersTo(n)) ((FixedBar)s).calcLine();
		}
	}

	public void resetBarLines() {
        /* Force recalculation of slopes.
         * */
        int sz = springs.size();
        for (int i=0; i<sz; i++) {
			Spring s = (Spring)springs.elementAt(i);
            if (s instanceof FixedBar) ((FixedBar)s).calcLine();
		}
	}

	public void deleteNode(Node n) {
        int sz = springs.size();
        for (int i=0; i<sz; i++) {
			Spring s = (Spring)springs.elementAt(i);
			if (s.refersTo(n)) {
				springs.removeElementAt(i);
                // Step back because removeElementAt shifted the next link into slot i.
                i--;
				sz--;
                // Set for any removed link, not just a bar, so a rebuild may happen that was not
                // needed.
                dirtyBars = true;
			}
		}
		nodes.removeElement(n);
        // Keeps masses a subset of nodes.
        if (n instanceof Mass) masses.removeElement(n);
	}

	public boolean areConnected(Node a, Node b) {
        int sz = springs.size();
        for (int i=0; i<sz; i++) {
            Spring s = (Spring)springs.elementAt(i);
			if (s.refersTo(a) && s.refersTo(b))
				return true;
		}
		return false;
	}


    /** The main simulation step for the Physical model.
      */
	public void update() {
        // Step order: spring forces first, then the bar rebuild, then each mass moves.
        double K  = getSpringyness();

        // Apply all the spring forces to all the Nodes
        int sz = springs.size();
        for (int i=0; i<sz; i++) {
			Spring s = (Spring)springs.elementAt(i);
			s.applyForces(K);
		}

        // Example: gravity 0.3 and direction UP (-1) give G = -0.3. OFF always gives 0.
        double G  = (gravityDirection == GRAVITY_OFF) ? 0 : getGravity()*getGravityDirection();
        // Example: the default friction 0.05 gives F = 0.95.
        double F  = 1.0 - getFriction();

        // Must come before the mass loop, because move() is handed the bars array.
        if (dirtyBars) { this.resetBars(); } // Relinearise bars if they changed

        int mSz = masses.size();
        for (int i=0; i<mSz; i++) {
			Mass m = (Mass)masses.elementAt(i);
            // move returns 0 for no collision, otherwise the id of the surface hit. Only ids 1 and
            // 2 count towards auto-reverse.
            int bounced = m.move(G,F,bars,surfaceFriction,surfaceReflection,bounds);
            if (bounced != 0) {
                bounce(bounced);
                // The latch is used up in the same step it was set. The wave reverses once, and
                // from then on only the opposite surface can trigger the next reverse, even for a
                // later mass in this same loop.
                if (bounceLatch != 0) {
                    /* A reverse was latched: reverse the wave, remember which
                     * surface must trigger the next reverse, and clear the
                     * latch. */
                    wave.reverse();
                    nextReverseSurface = bounceLatch;
                    bounceLatch = 0;
                }
            }
		}

	}
    /** Decide whether a collision with the given surface should latch an
      * auto-reverse of the wave.  Only surfaces 1 and 2 take part; after a
      * reverse, only the opposite surface may trigger the next one.
      * @param surfaceId the surface reported by Mass.move */
    private void bounce(int surfaceId) {

        // Returns at once when auto-reverse is off or a reverse is already latched.
        if (!autoReverse || (bounceLatch != 0)) {
            // If a bounce was in effect, don't do anything
            return;
        }

        if ((surfaceId == 1) || (surfaceId == 2)) {

            // Example: the first hit on surface 1 latches 2, so after the reverse only a hit on
            // surface 2 can reverse the wave again, then only surface 1, and so on.
            if ((nextReverseSurface == 0) || (surfaceId == nextReverseSurface)) {
                /* This collision is either:
                 *  - a collision before the first 'bounce' which reverses the
                 *    wave;
                 *  - a collision which is currently qualified as the next
                 *    surface to trigger an 'auto-reverse'. */
                bounceLatch = (surfaceId == 1) ? 2 : 1;
            }
        }
    }


    /** Delete all Nodes (and their attached springs) that lie outside the
     * model bounds.
     */
    public void crop() {

        // List of Nodes to delete.
        Vector toDelete = new Vector();

        // Mark all the nodes that are off the model area.
        int sz = nodes.size();
        for (int i=0; i<sz; i++) {
			Node n = (Node)nodes.elementAt(i);
			// Edges count as inside: a node at exactly x = width is kept. Only width and height
			// are used; the x and y of bounds are ignored.
			if ((n.x < 0) || (n.x > bounds.width) | ((n.y < 0) | (n.y > bounds.height)))
                toDelete.addElement(n);
		}

        // Delete all doomed nodes (and their attached springs).
        sz = toDelete.size();
        // Deleting is done in a second pass because deleteNode shrinks nodes, which the first loop
        // was indexing.
        for (int i=0; i<sz; i++) {
			Node n = (Node)toDelete.elementAt(i);
            deleteNode(n);
        }

    }

    /** Move the given nodes dx and dy pixels.  There is no range checking.
     */
    protected void translate(double dx, double dy, Vector nVec) {
        // Bar slopes depend on node positions, so they are recalculated after the move.
        int sz = nVec.size();
        for (int i=0; i<sz; i++) {
			Node n = (Node)nVec.elementAt(i);
			n.x += dx;
			n.y += dy;
		}
        /* Force recalculation of slopes. */
        resetBarLines();
    }

    /** Move all the nodes in the model dx and dy pixels.
      * There is no range checking.
     */
    public void translate(int dx, int dy) {
        /* Call 'translate' with the whole model as selection set. */
        translate(dx,dy,nodes);
    }

    /** Clamp all nodes into the model bounds.
      */
    public void squash() {
        // Clamps to 0..width and 0..height inclusive.
        int sz = nodes.size();
        for (int i=0; i<sz; i++) {
            Node n = (Node)nodes.elementAt(i);
            if (n.x < 0) n.x = 0;
            if (n.x > bounds.width) n.x = bounds.width;
            if (n.y < 0) n.y = 0;
            if (n.y > bounds.height) n.y = bounds.height;
		}
    }

	public void draw(Graphics g, int xoff, int yoff) {
        int sz = springs.size();
        // Links are drawn first so that nodes are painted on top of them.
        for (int i=0; i<sz; i++) {
			Spring s = (Spring)springs.elementAt(i);
			s.draw(g,xoff,yoff);
		}
        sz = nodes.size();
        for (int i=0; i<sz; i++)
			((Node)nodes.elementAt(i)).draw(g,xoff,yoff);
	}

	public boolean read(DataInputStream in) throws IOException {
		// Layout: type short, gravity, friction, springyness, wave speed, phase, amplitude as
		// floats, settings byte, nodes, springs, then the FILE_MAGIC trailer.
		int type = (in.readUnsignedShort());
		if (type != FILE_SINGLE_TYPE) {
			throw new IOException("incompatible type or version");
		}

		gravity = in.readFloat();
		friction = in.readFloat();
		springyness = in.readFloat();
		// Stored as speed, phase, amplitude, but the Wave constructor takes amplitude, phase,
		// speed.
		float spd = in.readFloat();
		float ph  = in.readFloat();
		float amp = in.readFloat();
		int settings = in.readUnsignedByte();  // packed 'settings' bits

        // Undoes the +1 bias from write, e.g. field value 0 gives -1 (up) and 2 gives 1 (down).
        gravityDirection = (((settings & GRAVITY_MASK)>>GRAVITY_SHIFT)-1);

        int wDir = (((settings & WAVE_MASK)>>WAVE_SHIFT)-1);

        autoReverse = ((settings & AUTOREV_MASK) != 0);
        boolean fixedNodes = ((settings & HAS_FIXED_NODES_MASK) != 0); // (fixed-bars format change)

        wave = new Wave(amp,ph,spd,wDir);

        int nNodes = in.readInt();
        if (nNodes < 0) {
            throw new IOException("corrupted file");
        }
        // The count read from the file sets the starting capacity to at most 64+16 = 80 slots, and
        // the Vector grows as nodes are added.
        nodes = new Vector(Math.min(nNodes, DEFAULT_N_NODES)+DEFAULT_N_GROW_NODES);
        masses = new Vector();

        boolean isMass;
        for (int i=0; i<nNodes; i++) {
            if (fixedNodes) {
                isMass = in.readBoolean();
            } else {
                // Old format, all nodes are masses
                isMass = true;
            }
            double x = in.readFloat();
            double y = in.readFloat();
            if (isMass) {
                double vx = in.readFloat();
                double vy = in.readFloat();
                Mass m;
                nodes.addElement(m = new Mass(x-3,-y-2, vx, -vy));
                masses.addElement(m);
            } else {
                nodes.addElement(new Node(x-3,-y-2));
            }
		}

        // Set up how node IDs are stored - fits in byte/short if possible.
        int nodeIDSize=1;
        // Must use the same thresholds as write. Example: 255 nodes (indices 0..254) use 1 byte,
        // 256 to 65535 nodes use 2 bytes, and more use 4 bytes.
        if (nNodes > 65535L) {
            nodeIDSize = 4;
        } else if (nNodes > 255) {
            nodeIDSize = 2;
        }

        int nsprings = in.readInt();
        if (nsprings < 0) {
            throw new IOException("corrupted file");
        }
		springs = new Vector(Math.min(nsprings, DEFAULT_N_SPRINGS)+DEFAULT_N_GROW_SPRINGS);
        for (int i=0; i<nsprings; i++) {
            int kind = in.readUnsignedByte(); // 0 spring, 1 muscle, 2 fixed bar
            boolean isMuscle = (kind == 1);
            // Springs may only refer to nodes already read, and readNodeRef rejects any index
            // outside 0..nodes.size()-1.
            Node a = readNodeRef(in,nodeIDSize);
            Node b = readNodeRef(in,nodeIDSize);
			double len = in.readFloat();

			if (isMuscle) {
	            double aphase = in.readFloat();
	            double aamp = in.readFloat();
				springs.addElement(new Muscle(wave,a,b,len,aamp,aphase));
			} else if (kind == 2) {
				springs.addElement(new FixedBar(a,b));
			} else {
				springs.addElement(new Spring(a,b,len));
			}
		}
        dirtyBars = true;

		// A missing or wrong trailer means the stream was cut short or misread, so the file is
		// rejected.
		type = (in.readUnsignedShort());
		if (type != FILE_MAGIC) {
			throw new IOException("corrupted file");
		}

		return true;
    }

	public void write(DataOutputStream out) throws IOException {
        int nSprings;

		out.writeShort(FILE_SINGLE_TYPE);
		out.writeFloat((float)gravity);
		out.writeFloat((float)friction);
		out.writeFloat((float)springyness);
		// The write order must match the read order in read().
		out.writeFloat((float)wave.getSpeed());
        out.writeFloat((float)wave.getPhase());
        out.writeFloat((float)wave.getAmplitude());

        // Pack the settings into one byte
        boolean fixedNodes = hasFixedNodes(); // only results in new files if there are fixed nodes
        // Directions must be in -1..1 so that +1 fits the 2-bit fields. Example: gravity down (2),
        // wave forward (2<<2 = 8), auto-reverse (0x10) and fixed nodes (0x20) give 0x3A.
        int settings =   ((gravityDirection+1) << GRAVITY_SHIFT)
                       | ((wave.getMode()+1) << WAVE_SHIFT)
                       | (autoReverse ? AUTOREV_MASK : 0)
                       | (fixedNodes ? HAS_FIXED_NODES_MASK : 0);
        out.writeByte(settings);

        int nNodes;
        out.writeInt(nNodes = nodes.size());
        for (int i=0; i<nNodes; i++) {
			Node p = (Node)nodes.elementAt(i);
			boolean isMass = (p instanceof Mass);
            // The flag is written only when the settings byte has HAS_FIXED_NODES_MASK set, so the
            // reader knows whether to expect it.
            if (fixedNodes) {
                out.writeBoolean(isMass);
            }
			out.writeFloat((float)(p.x+3));
			out.writeFloat((float)(-p.y-2));
            if (isMass) {
                out.writeFloat((float)((Mass)p).vx);
                out.writeFloat((float)-((Mass)p).vy);
            }
		}

        // Set up how node IDs are stored - fits in byte/short if possible.
        int nodeIDSize=1;
        // Must stay identical to the thresholds in read, or every node reference after the first
        // one is misaligned.
        if (nNodes > 65535L) {
            nodeIDSize = 4;
        } else if (nNodes > 255) {
            nodeIDSize = 2;
        }

        out.writeInt(nSprings = springs.size());
        for (int i=0; i<nSprings; i++) {
			Spring s = (Spring)springs.elementAt(i);
			boolean isMuscle = (s instanceof Muscle);
			out.writeByte(isMuscle ? 1 : (s instanceof FixedBar) ? 2 : 0);
            writeVarInt(out,nodes.indexOf(s.a),nodeIDSize);
            writeVarInt(out,nodes.indexOf(s.b),nodeIDSize);
			out.writeFloat((float)s.restLength);
			if (isMuscle) {
				out.writeFloat((float)((Muscle)s).getPhase());
				out.writeFloat((float)((Muscle)s).getAmplitude());
			}
		}

		out.writeShort(FILE_MAGIC);
	}

    /** Whether the model contains any Node that is not a Mass.
      *
      * <p>This method is used by 'write' to decide whether to put the
      * node-is-a-mass flags in the file - if not, the file stays in the
      * older format.</p>
      */
    public boolean hasFixedNodes() {
        int n = nodes.size();
        for (int i=0; i<n; i++) {
            if (!(nodes.elementAt(i) instanceof Mass)) return true;
        }
        return false;
    }

    /** Read an integer value stored as a byte, a short or an int.
      * @see readUnsignedShort, readInt
      */
    private Node readNodeRef(DataInputStream in, int bytes) throws IOException {
        int idx = readVarInt(in,bytes);
        if (idx < 0 || idx >= nodes.size()) {
            throw new IOException("corrupted file");
        }
        return (Node)nodes.elementAt(idx);
    }

    private int readVarInt(DataInputStream in, int bytes) throws IOException {
        switch (bytes) {
            case 1:
                // Bytes and shorts are read unsigned, giving indices 0..255 and 0..65535.
                return in.readUnsignedByte();
            case 2:
                return in.readUnsignedShort();
            default:
                return in.readInt();
        }
    }

    /** Write an integer value as a byte, a short or an int to an
      * output stream.
      * @see writeShort, writeInt
      */
    private void writeVarInt(DataOutputStream out, int val, int bytes) throws IOException {
        switch (bytes) {
            case 1:
                // Masking keeps only the low 8 or 16 bits, which is enough because nodeIDSize is
                // chosen from the node count.
                out.writeByte(val & 0xff);
                break;
            case 2:
                out.writeShort(val & 0xffff);
                break;
            default:
                out.writeInt(val);
                break;
        }
    }


    //-------------------------------------------------------------------------
    //------------------------------------------------- writing in XML
    //-------------------------------------------------------------------------


    public void writeXML(StringBuffer sb) throws Throwable {

        writeXML(sb,true,0);
    }

    /**
     * @param sb The buffer to output to
     * @param XMLHeader If TRUE, we prepend XML header stuff in.
     * @param tab The number of tabs to put in front of the stuff in the buffer.
     */
    public void writeXML(StringBuffer sb, boolean XMLHeader, int tab) throws Throwable {
        /* Let the fixed bars save their tweak positions before writing. */
        int nSprings = this.springs.size();
        // Bars store their tweak positions before anything is written.
        for (int i=0; i<nSprings; i++) {
            Spring s = (Spring)this.springs.elementAt(i);
            if (s instanceof FixedBar) ((FixedBar)s).saveTweakPosition();
        }

		// Counts every node, fixed ones as well as masses.
		int nNodes = getNodes().size();
        if (nNodes > MAX_NODES) {
            throw new Exception("WriteXML error: too many masses (" + nNodes + ")");
        }
        if (nSprings > MAX_SPRINGS) {
            throw new Exception("WriteXML error:  too many springs (" + nSprings + ")");
        }

        if (XMLHeader) {
            sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n");
            sb.append("<!DOCTYPE sodaconstructor>\n");
        }
        int t = tab+0;
        // INDENT has 6 entries and the deepest line uses tab+2, so tab must be 0..3.
        sb.append(INDENT[t] + "<model>\n");

        //-------------------------------------------------------------------------
        sb.append(INDENT[t+1] + "<comment>"
            + comment.replace("&","&amp;").replace("<","&lt;")
            + "</comment>\n"
        );
        sb.append(INDENT[t+1] + "<container"
            + att("width" ,bounds.width)
            + att("height",bounds.height)
            + END_EMPTY
            + "\n"
        );

        //-------------------------------------------------------------------------
        sb.append(INDENT[t+1] + "<environment"
            + att("gravity",getGravity())
            + att("friction",getFriction())
            + att("springyness",getSpringyness())
            + END_EMPTY
            + "\n"
        );

        //-------------------------------------------------------------------------
        sb.append(INDENT[t+1] + "<collisions"
            + att("surface_friction"  , this.surfaceFriction)
            + att("surface_reflection", this.surfaceReflection)
            + END_EMPTY
            + "\n"
        );

        //-------------------------------------------------------------------------
        Wave wave = getWave();
        sb.append(INDENT[t+1] + "<wave"
            + att("amplitude" ,wave.getAmplitude())
            + att("phase"     ,wave.getPhase())
            + att("speed"     ,wave.getSpeed())
            + END_EMPTY
            + "\n"
        );


        //-------------------------------------------------------------------------
        String[] gravs = { "up", "off", "down" };
        // Indexed by direction+1, so -1, 0 and 1 map to up, off, down and to reverse, manual,
        // forward, which are the names parseSettings accepts.
        String[] waves = { "reverse", "manual", "forward" };
        sb.append(INDENT[t+1] + "<settings"
            + att("gravitydirection", gravs[getGravityDirection()+1])
            + att("wavedirection", waves[wave.getMode()+1])
            + att("autoreverse", (getAutoReverse() ? "on" : "off"))
            + END_EMPTY
            + "\n"
        );

        //-------------------------------------------------------------------------
        int[] nodeNumbers = new int[nNodes];
        String[] nodePrefixes = new String[nNodes];
        // One counter is shared by both loops, so ids are unique. Example: 2 fixed nodes and 3
        // masses give n0, n1, m2, m3, m4.
        int c=0;

        sb.append("\n");
        sb.append(INDENT[t+1] + "<nodes>\n");
        for (int i=0; i<nNodes; i++) {
            Node n = (Node)getNodes().elementAt(i);
            if (n instanceof Mass) continue;
            sb.append(
                INDENT[t+2]
                + "<node"
                + att("id","n"+c)
                + att("x" ,n.x)
                + att("y" ,n.y)
                + END_EMPTY + "\n"
            );
            nodeNumbers[i] = c++;
            // nodeNumbers[] and nodePrefixes[] are indexed by position in nodes and give each node's
            // number and prefix for the link references below.
            nodePrefixes[i] = "n";
        }
        for (int i=0; i<nNodes; i++) {
            Node n = (Node)getNodes().elementAt(i);
            if (!(n instanceof Mass)) continue;
            Mass m = (Mass)n;
            sb.append(INDENT[t+2]
                + "<mass"
                + att("id","m"+c)
                + att("x",m.x)
                + att("y",m.y)
                + att("vx",m.vx)
                + att("vy",m.vy)
                + END_EMPTY
                + "\n"
            );
            nodeNumbers[i] = c++;
            nodePrefixes[i] = "m";
        }
        sb.append(INDENT[t+1] + "</nodes>\n");

        //-------------------------------------------------------------------------
        sb.append("\n");
        sb.append(INDENT[t+1] + "<links>\n");
        // Plain springs first, then muscles, then fixed bars
        for (int i=0; i<nSprings; i++) {
            Spring s = (Spring)getSprings().elementAt(i);
            if ((s instanceof Muscle) || (s instanceof FixedBar)) continue;
            // Both ends must be in nodes; indexOf would return -1 and the array lookups would
            // throw.
            int pa = getNodes().indexOf(s.a);
            int pb = getNodes().indexOf(s.b);
            sb.append(INDENT[t+2]
                + "<spring"
                + att("a",  nodePrefixes[pa] + nodeNumbers[pa])
                + att("b",  nodePrefixes[pb] + nodeNumbers[pb])
                + att("restlength", s.restLength)
                + END_EMPTY
                + "\n"
            );
        }
        for (int i=0; i<nSprings; i++) {
            Spring s = (Spring)getSprings().elementAt(i);
            if (!(s instanceof Muscle)) continue;
            Muscle m = (Muscle)s;
            int pa = getNodes().indexOf(m.a);
            int pb = getNodes().indexOf(m.b);
            sb.append(INDENT[t+2]
                + "<muscle"
                + att("a",   nodePrefixes[pa] + nodeNumbers[pa])
                + att("b",   nodePrefixes[pb] + nodeNumbers[pb])
                + att("restlength",  m.restLength)
                + att("amplitude",   m.getAmplitude())
                + att("phase",       m.getPhase())
                + END_EMPTY
                + "\n"
            );
        }
        for (int i=0; i<nSprings; i++) {
            Spring s = (Spring)getSprings().elementAt(i);
            if (!(s instanceof FixedBar)) continue;
            FixedBar fb = (FixedBar)s;
            int pa = getNodes().indexOf(fb.a);
            int pb = getNodes().indexOf(fb.b);
            sb.append(INDENT[t+2]
                + "<fixedbar"
                + att("a",   nodePrefixes[pa] + nodeNumbers[pa])
                + att("b",   nodePrefixes[pb] + nodeNumbers[pb])
                + END_EMPTY
                + "\n"
            );
        }


        sb.append(INDENT[t+1] + "</links>\n");
        sb.append(INDENT[t+0] + "</model>\n");
    }

    /**
     * The number of entries limits how deep writeXML can nest its output.
     */
    final static String[] INDENT = {
        "",
        "\t",
        "\t\t",
        "\t\t\t",
        "\t\t\t\t",
        "\t\t\t\t\t",
    };

    String att(String prop, int val) {
        return att(prop,Integer.toString(val));
    }

    String att(String prop, double val) {
        // Doubles are written with float precision, e.g. 0.30000000000000004 is written as "0.3".
        return att(prop,Float.toString((float)val));
    }

    String att(String prop, String val) {
        StringBuffer sb = new StringBuffer();
        sb.append(" ");
        sb.append(prop);
        sb.append("=");
        sb.append("\"");
        sb.append(val);
        sb.append("\"");
        return sb.toString();
    }

    //-------------------------------------------------------------------------
    //------------------------------------------------- parsing in XML
    //-------------------------------------------------------------------------
    public void parseXML(Reader r) throws Exception {
        XMLElement xml = new XMLElement();
        xml.parseFromReader(r);
        parseXML(xml);
    }

	public void parseXML(XMLElement xml) throws Exception {
        // Elements are applied in document order, so order matters: a later wave element replaces
        // the Wave with mode 0, undoing a settings wavedirection read before it, and muscles keep
        // whichever Wave was current when their links element was parsed. writeXML emits wave,
        // then settings, then nodes, then links, which keeps that order.
        Enumeration items = xml.enumerateChildren();
        while (items.hasMoreElements()) {
            XMLElement e = (XMLElement)items.nextElement();
            String type = e.getName();

            if ("container".equals(type)) {
                int w = Integer.parseInt((String)e.getAttribute("width"));
                int h = Integer.parseInt((String)e.getAttribute("height"));
                // Only width and height are kept; the origin is always 0,0.
                bounds = new Rectangle(0,0,w,h);
            }

            if ("comment".equals(type)) {
                this.comment = e.getContent();
            }
            if ("environment".equals(type)) {
                setGravity(getDouble(e,"gravity",0,MAX_GRAVITY));
                setFriction(getDouble(e,"friction",0,MAX_FRICTION));
                setSpringyness(getDouble(e,"springyness",0,MAX_SPRINGYNESS));
            }
            if ("collisions".equals(type)) {
                // The ranges match the constants: 0.10 to 1.00 for friction and -0.75 to -1.00 for
                // reflection.
                this.surfaceFriction            = getDouble(e,"surface_friction", 0.0, 1.0);
                this.surfaceReflection          = getDouble(e,"surface_reflection", -1.0, 0.0);
            }
            
            if ("wave".equals(type)) {
                double a = getDouble(e,"amplitude");
                double f = getDouble(e,"phase");
                double s = getDouble(e,"speed");
                // The mode is filled in afterwards by the settings element.
                int d = 0;
                setWave(new Wave(a,f,s,d));
            }

            if ("settings".equals(type)) {
                parseSettings(e);
            }

            if ("nodes".equals(type)) {
                parseNodes(e);
            }
            if ("links".equals(type)) {
                parseLinks(e);
            }
        }
    }
    private void parseNodes(XMLElement xml) throws Exception {
        Enumeration items = xml.enumerateChildren();
        while (items.hasMoreElements()) {
            XMLElement e = (XMLElement)items.nextElement();
            String type = e.getName();
            if ("node".equals(type)) {
                parseNode(e);
            }
            else if ("mass".equals(type)) {
                parseMass(e);
            }
            else {
                throw new Exception("Error in xml - invalid node type: "+type+". Valid types are 'node' and 'mass'.");
            }
        }
    }
    private void parseLinks(XMLElement xml) throws Exception {
        Enumeration items = xml.enumerateChildren();
        while (items.hasMoreElements()) {
            XMLElement e = (XMLElement)items.nextElement();
            String type = e.getName();
            if ("spring".equals(type)) {
                parseSpring(e);
            }
            else if ("muscle".equals(type)) {
                parseMuscle(e);
            }
            else if ("fixedbar".equals(type)) {
                parseFixedBar(e);
            }
            else {
                throw new Exception("Error in xml - invalid link type: "+type+". Valid types are 'spring', 'muscle' and 'fixedbar'.");
            }
        }
    }
    private void parseNode(XMLElement e) throws Exception {
        double x  = getDouble(e,"x");
        double y  = getDouble(e,"y");
        String id = e.getStringAttribute("id");
        Node n = new Node(x,y);
        nodes.addElement(n);
        // Ids stay in hashMap across parse calls; a later file with the same id replaces the
        // earlier entry.
        hashMap.put( id,n );
    }
    private void parseMass(XMLElement e) throws Exception {
        double x  = getDouble(e,"x");
        double y  = getDouble(e,"y");
        String id = e.getStringAttribute("id");
        double vx = getDouble(e,"vx");
        double vy = getDouble(e,"vy");
        Mass m = new Mass(x,y,vx,vy);
        nodes.addElement(m);
        masses.addElement(m);
        hashMap.put( id,m );
    }
    private void parseSpring(XMLElement e) throws Exception {
        String idA  = e.getStringAttribute("a");
        String idB  = e.getStringAttribute("b");
        // Only ids of nodes parsed before this link resolve, so the nodes element must come before
        // links.
        Node a = (Node)hashMap.get( idA );
        Node b = (Node)hashMap.get( idB );
        double len = getDouble(e,"restlength");
        springs.addElement(new Spring(a,b,len));
    }
    private void parseMuscle(XMLElement e) throws Exception {
        String idA  = e.getStringAttribute("a");
        String idB  = e.getStringAttribute("b");
        Node a = (Node)hashMap.get(idA);
        Node b = (Node)hashMap.get(idB);
        double len   = getDouble(e,"restlength");
        double amp   = getDouble(e,"amplitude");
        double phase = getDouble(e,"phase");
        // Binds to whatever Wave is current at this moment.
        springs.addElement(new Muscle(wave,a,b,len,amp,phase));
    }

    private void parseFixedBar(XMLElement e) throws Exception {
        String idA  = e.getStringAttribute("a");
        String idB  = e.getStringAttribute("b");
        Node a = (Node)hashMap.get(idA);
        Node b = (Node)hashMap.get(idB);
        springs.addElement(new FixedBar(a,b));
    }
    private void parseSettings(XMLElement e) {

        byte d = 0;
        String s;

        s = e.getStringAttribute("gravitydirection");
        // A missing attribute fails every equals test and ends in the exception below.
        if ("up".equals(s)) {
            d = GRAVITY_UP;
        }
        else if ("off".equals(s)) {
            d = GRAVITY_OFF;
        }
        else if ("down".equals(s)) {
            d = GRAVITY_DOWN;
        }
        else {
            throw new RuntimeException("Invalid gravity direction (should be 'up', 'off' or 'down'): " + s);
        }
        setGravityDirection(d);

        s = e.getStringAttribute("wavedirection");
        if ("reverse".equals(s)) {
            d = -1;
        }
        else if ("manual".equals(s)) {
            d = 0;
        }
        else if ("forward".equals(s)) {
            d = 1;
        }
        else {
            throw new RuntimeException("Invalid wave direction (should be 'reverse', 'manual' or 'forward'): " + s);
        }
        getWave().setMode(d);
        
        s = e.getStringAttribute("autoreverse");
        boolean b = false;
        if ("on".equals(s)) {
            b = true;
        }
        else if ("off".equals(s)) {
            b = false;
        }
        else {
            throw new RuntimeException("Invalid auto reverse value (should be 'on' or 'off'): " + s);
        }
        setAutoReverse(b);
    }


    private double getDouble(XMLElement e, String att, double min, double max) throws Exception {
        double d;
        try {
            Double D = Double.valueOf(e.getStringAttribute(att));
            d = D.doubleValue();
        } catch (Exception e2) {
            throw new Exception("Error parsing xml. Element: " + e.getName() + ", attribute: " + att + "\n" + e2);
        }
        // Both range ends are inclusive.
        if (d < min || d > max) throw new Exception("Error parsing xml. Element: " + e.getName() + ", attribute: " + att + " is outside range " + min + " to " + max );
        return d;
    }

    private double getDouble(XMLElement e, String att) throws Exception {
        double d;
        try {
            Double D = Double.valueOf(e.getStringAttribute(att));
            d = D.doubleValue();
        } catch (NumberFormatException e2) {
            throw new Exception("Error parsing xml. Element: " + e.getName() + ", attribute: " + att + "\n" + e2);
        }
        return d;
    }


    //-------------------------------------------------------------------------
    //------------------------------------------------- Bounding box
    //-------------------------------------------------------------------------

    /** Find the Rectangle, with a small margin, that contains all the Nodes
     * in the Vector passed; null if the Vector is empty.
     */
    protected Rectangle findBB(Vector nodes) {

        // Figure out the number of nodes passed; degenerate case is 0.
        int n = nodes.size();
        // With no nodes there is no box, so null is returned.
        if (n == 0) return null;

        // Do the first node.
        Node p = (Node)nodes.elementAt(0);
        // Coordinates are truncated to int, so 3.9 counts as 3 and -0.5 as 0.
        int xl=(int)p.x,xr=xl,yt=(int)p.y,yb=yt;

        // Grow the rectangle over all the other nodes.
        for (int i=1; i<n; i++) {
            p = (Node)nodes.elementAt(i);
            int nx=(int)p.x,ny=(int)p.y;
            // else-if is enough, because the first node sets both bounds, so a value can't be
            // below left and above right at once.
            if (nx < xl) xl = nx; else if (nx > xr) xr = nx;
            if (ny < yt) yt = ny; else if (ny > yb) yb = ny;
        }

        // Expand bounding Rect a wee bit.
        int mg=6;

        // A 6-pixel margin on every side. Example: nodes at x 10 and 30 give x = 4 and width = 32.
        return new Rectangle(xl-mg,yt-mg,xr-xl+mg+mg,yb-yt+mg+mg);

	}

    /** Find the bounding Rectangle of all the Nodes in the Model.
     */
    public Rectangle findBoundingBox() {
        return findBB(nodes);
	}

    //-------------------------------------------------------------------------
    //------------------------------------------------- Merge
    //-------------------------------------------------------------------------

	/**
	 * Merge another model's nodes, springs and settings into this model,
     * as selected by the other model's merge flags.
     * Returns a Vector of the Nodes that were added.
	 */
	public Vector merge(Model other) {

        // The output list of Nodes, delivered to caller, so they may select and/or
        // place them.
        Vector v = new Vector();

        //---------------------------------------------------------------------
        // Import the mass/spring system
        //---------------------------------------------------------------------
        if (other.getMergeFlags()[MERGE_M_AND_S]) {
            // Maps each source node to its copy, so copied links connect the new nodes instead of
            // the source model's nodes.
            Hashtable map = new Hashtable(); // copy mass<->new mass

            Vector pVec = other.getNodes();
            int nNodes = pVec.size();
            for (int i=0; i<nNodes; i++) {
                Node p = (Node)pVec.elementAt(i);
                Object q = (p instanceof Mass)
                             ? new Mass(p.x,p.y,((Mass)p).vx,((Mass)p).vy)
                             : new Node(p.x,p.y);
                nodes.addElement(q);
                if (p instanceof Mass)
                    masses.addElement(q);
                map.put(p,q);
                v.addElement(q);
            }

            Vector sVec = other.getSprings();
            int nSprings = sVec.size();
            for (int i=0; i<nSprings; i++) {
                Spring s = (Spring)sVec.elementAt(i);
                Node ma = (Node)map.get(s.a);
                Node mb = (Node)map.get(s.b);
                Spring q;
                if (s instanceof Muscle) {
                    // Copied muscles are bound to this model's Wave, not to the other model's
                    // Wave.
                    q = new Muscle(wave,ma,mb,s.restLength,((Muscle)s).getAmplitude(),((Muscle)s).getPhase());
                } else if (s instanceof FixedBar) {
                    q = new FixedBar(ma,mb);
                } else {
                    q = new Spring(ma,mb,s.restLength);
                }
                springs.addElement(q);
            }

            // Relinearise the FixedBars before the next update
            setDirtyBars(true);

        }

        //---------------------------------------------------------------------
        // Settings
        //---------------------------------------------------------------------
        // Gravity/Friction/Springyness
        boolean[] fs = other.getMergeFlags();
        // The flags come from the model being merged in, not from this model.
        if ( fs[MERGE_G] ) {
            setGravity( other.getGravity() );
        }
        if ( fs[MERGE_F] ) {
            setFriction( other.getFriction() );
        }
        if ( fs[MERGE_K] ) {
            setSpringyness( other.getSpringyness() );
        }

        // 'Wave' stuff:
        if ( fs[MERGE_SPEED] ) {
            // Speed also copies the wave mode, the same thing MERGE_WAVE_DIR copies.
            wave.setSpeed( other.getWave().getSpeed() );
            wave.setMode( other.getWave().getMode() );
        }
        if ( fs[MERGE_AMP] ) {
            wave.setAmplitude( other.getWave().getAmplitude() );
        }
        if ( fs[MERGE_PHASE] ) {
            wave.setPhase( other.getWave().getPhase() );
        }
        if ( fs[MERGE_SURFACE_F] ) {
            setSurfaceFriction( other.getSurfaceFriction() );
        }
        if ( fs[MERGE_SURFACE_R] ) {
            setSurfaceReflection( other.getSurfaceReflection() );
        }

        if ( fs[MERGE_GRAVITY_DIR] ) {
            setGravityDirection( other.getGravityDirection() );
        }
        if ( fs[MERGE_WAVE_DIR] ) {
            wave.setMode( other.getWave().getMode() );
        }
        if ( fs[MERGE_AUTO_REVERSE] ) {
            setAutoReverse( other.getAutoReverse() );
        }

		// Only the new nodes are returned; the new links are not.
		return v;
    }

    //-------------------------------------------------------------------------
    //------------------------------------------------- 'surface' impedance
    //-------------------------------------------------------------------------

    public double getSurfaceFriction() { return surfaceFriction; }
    public void setSurfaceFriction(double val) { surfaceFriction = val; }

    public double getSurfaceReflection() { return surfaceReflection; }
    public void setSurfaceReflection(double newRef) { surfaceReflection = newRef; }

    //-------------------------------------------------------------------------
    //------------------------------------------------- miscellaneous
    //-------------------------------------------------------------------------

    /** What kind of models are to be included/excluded
      * when merging/importing.
      */
    public void setMergeFlags(boolean[] newMF) { mergeFlags = newMF; }

    /** Grab whatever comment we got from file.
     */
    public String getComment() { return comment; }

    private void info(String msg) {
        System.out.println(getClass().getName() + ")>>" + msg);
    }

    //-------------------------------------------------------------------------
    //------------------------------------------------- ids read from XML
    //-------------------------------------------------------------------------
    private Hashtable hashMap = new Hashtable();
}
