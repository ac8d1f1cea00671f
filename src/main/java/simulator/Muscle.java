package simulator;

/**
 * A spring whose desired length follows the model's wave.
 */
public class Muscle extends Spring {
    private static final double DEFAULT_AMPLITUDE = 0.5;

    private Wave wave;
    private double amplitude;
    private double phase;

    /** A muscle in place of any link, a FixedBar too, with its ends and rest length. */
    public Muscle(Wave wave, Spring s) {
        this(wave, s.a, s.b, s.restLength, DEFAULT_AMPLITUDE, 0.0);
    }

    public Muscle(Wave wave, Node a, Node b, double restLength, double amplitude, double phase) {
        super(a, b, restLength);
        this.wave = wave;
        this.amplitude = amplitude;
        this.phase = phase;
    }

    public double getAmplitude() { return amplitude; }

    public double getPhase() { return phase; }

    /** The rest length, stretched and shrunk by the wave at this muscle's own phase. */
    public double getDesiredLength() {
        return restLength * (1 + wave.getAmplitude() * amplitude
                             * Math.sin(2 * Math.PI * (wave.getPhase() + phase)));
    }

    /** The largest length the wave drives this muscle to. */
    public double getMaxDesiredLength() {
        return restLength * (1 + Math.abs(wave.getAmplitude() * amplitude));
    }
}
