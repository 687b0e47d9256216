/*
 * Pins down the ODEsolve behaviour the integrators share, mainly through Ramp, an Euler subclass
 * with the exactly integrable derivative a + b·t that logs the time of every deriv() call. Tests
 * cover fixed and adaptive stepping, step rejection, the finite-difference Jacobian, scaling
 * statistics and the print formats.
 */
package SytaNor;

import static SytaNor.JobsTest.printed;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of ODEsolve that every integrator's job rests on. */
public class ODEsolveTest {

    /**
     * The expected strings use '.' as the decimal separator, so the default locale is set to US
     * before any test runs.
     */
    @BeforeClass public static void formatsAsInTheSources() { Locale.setDefault(Locale.US); }

    /** Euler on dx/dt = a + b*t, keeping the time of each deriv() call. */
    static class Ramp extends Euler {
        final double a, b;
        final List<Double> times = new ArrayList<>();
        Ramp(double x0, double t0, double a, double b, double abstol) {
            super(1, new double[]{x0}, t0, new double[]{abstol}, 0.);
            this.a = a; this.b = b;
        }
        public void deriv() { times.add(t); dx[0] = a + b * t; }
    }

    @Test public void multiStepFixedTakesEqualStepsToTheEndTime() {
        Ramp ramp = new Ramp(0., 2., 1., 0., 1.);
        // A span of 1 with step 0.3 becomes three equal steps of 1/3 from t = 2, evaluated at 2,
        // 2.333 and 2.667.
        ramp.multiStepFixed(1., 0.3);
        assertEquals(3, ramp.times.size());
        for (int i = 0; i < 3; i++) assertEquals(2. + i / 3., ramp.times.get(i), 1e-12);
        assertEquals(3., ramp.getTime(), 0);
        ramp.times.clear();
        // A step longer than the span shrinks to the span itself: one step of 0.5 from t = 3, so x
        // goes from 1 to 1.5.
        ramp.multiStepFixed(0.5, 2.);
        assertEquals(List.of(3.), ramp.times);
        assertEquals(3.5, ramp.getTime(), 0);
        assertEquals(1.5, ramp.getState()[0], 1e-12);
    }

    @Test public void multiStepAdaptiveEndsAtTfinalAndReturnsTheStepBeforeTheClamp() {
        Ramp ramp = new Ramp(1., 2., 1., 0., 1e-3);
        // No error: the steps double, 0.1, 0.2, 0.4, and the last one is clamped to 0.3.
        assertEquals(0.4, ramp.multiStepAdaptive(1., 0.1, 1e-6), 1e-12);
        assertEquals(3., ramp.getTime(), 0);
        assertEquals(2., ramp.getState()[0], 1e-12);
    }

    @Test public void multiStepAdaptiveRedoesAStepWhoseErrorRatioIsOne() {
        // Euler's full step and two half steps of 0.5 on dx/dt = t differ by 0.0625, the tolerance.
        Ramp ramp = new Ramp(0., 0., 0., 1., 0.0625);
        ramp.multiStepAdaptive(0.5, 0.5, 1e-3);
        // The first attempt evaluates the full step at t = 0 and the halves at 0 and 0.25; the
        // halves give 0.0625 against 0 for the full step, so the ratio is exactly 1, and the step
        // is rejected and redone from t = 0.
        assertEquals(0.25, ramp.times.get(2), 0);
        assertEquals(0., ramp.times.get(3), 0);
        // The retry uses a step of 0.45; its halves give 0.225² ≈ 0.0506, a ratio of 0.81, so the
        // step is accepted and the next one starts at 0.45.
        assertEquals(0.225, ramp.times.get(5), 1e-12);
        assertEquals(0.45, ramp.times.get(6), 1e-12);
        assertEquals(0.5, ramp.getTime(), 0);
    }

    static TestODE2 secondOrder() {
        return new TestODE2(2, new double[]{0.3, -0.2}, 0., new double[]{1e-6, 1e-6}, 1e-6,
                -1., -1.4, 0.8, 0.5, 0., 1., 1.2);
    }

    @Test public void finiteDifferenceJacobianHoldsDfjByDxi() {
        TestODE2 test2 = secondOrder();
        // The finite-difference Jacobian recovers TestODE2's linear coefficients and leaves the
        // state unchanged.
        test2.Jacobian();
        assertEquals(-1., test2.Jac.get(0, 0), 1e-9);
        assertEquals(-1.4, test2.Jac.get(0, 1), 1e-9);
        assertEquals(0.8, test2.Jac.get(1, 0), 1e-9);
        assertEquals(0.5, test2.Jac.get(1, 1), 1e-9);
        assertArrayEquals(new double[]{0.3, -0.2}, test2.getState(), 0);
        assertEquals(" [0,0]-1.00000 [0,1]-1.40000\n [1,0]0.800000 [1,1]0.500000\n\n",
                printed(test2::printJacobian));
        // setJacobianDeltas prints the same matrix with rows and columns swapped relative to
        // printJacobian.
        assertEquals("      -1.000       0.8000 \n      -1.400       0.5000 \n",
                printed(() -> test2.setJacobianDeltas(new double[]{0.001, 0.0005})));
    }

    @Test public void scalingSamplesEachStepUntilTurnedOff() {
        Ramp ramp = new Ramp(-1., 0., 2., 0., 1.);
        ramp.turnOnScaling();
        // Two steps of 1 take x from -1 to 1 and then to 3; the samples 1 and 3 give mean 2,
        // stddev 1, min 1 and max 3.
        ramp.multiStepFixed(2., 1.);
        assertEquals("mean stddev min max\n2.0 1.0 1.0 3.0\n", printed(ramp::printScaling));
        ramp.turnOffScaling();
        ramp.multiStepFixed(1., 1.);
        // With scaling off, the third step adds no sample, so the count stays at 2.
        assertEquals(2, ramp.nData);
    }

    @Test public void printsTheStateAndDerivative() {
        TestODE2 test2 = secondOrder();
        // deriv runs first so that printdX has a derivative to show.
        test2.deriv();
        assertEquals("3.000000000000000E-1 -2.000000000000000E-1  \n", printed(test2::printState));
        assertEquals("-2.000000000000E-1  \n", printed(() -> test2.print1State(1)));
        assertEquals("1.180E00 1.400E-01 \n", printed(test2::printdX));
    }
}
