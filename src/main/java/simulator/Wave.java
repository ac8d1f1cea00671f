package simulator;

/**
 * The wave that drives a model's muscles. The phase is a fraction of a cycle
 * and moves by speed each frame in the direction of the mode: -1 reverse,
 * 0 manual (standing still), 1 forward.
 */
public class Wave {
    private static final double DEFAULT_AMPLITUDE = 0.5;
    private static final double DEFAULT_SPEED     = 0.01;
    private static final int FORWARD = 1;

    private double amplitude;
    private double phase;
    private double speed;
    private int mode;

    public Wave() {
        this(DEFAULT_AMPLITUDE, 0.0, DEFAULT_SPEED, FORWARD);
    }

    public Wave(double amplitude, double phase, double speed, int mode) {
        this.amplitude = amplitude;
        this.phase = phase;
        this.speed = speed;
        this.mode = mode;
    }

    public double getAmplitude() { return amplitude; }
    public void setAmplitude(double newAmp) { amplitude = newAmp; }

    public double getPhase() { return phase; }
    public void setPhase(double newPhase) { phase = newPhase; }

    public double getSpeed() { return speed; }
    public void setSpeed(double newSpeed) { speed = newSpeed; }

    public int getMode() { return mode; }
    public void setMode(int newMode) { mode = newMode; }

    /** One frame: the phase moves by speed in the mode's direction, kept in [0,1). */
    public void advance() {
        phase += speed * mode;
        phase -= Math.floor(phase);
    }

    /** Forward becomes reverse and back; manual stays manual. */
    public void reverse() {
        mode = -mode;
    }
}
