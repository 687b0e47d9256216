/*
 * Runs the program's jobs end to end: the main program's summary and data.txt table, the second
 * test's final state and scaling statistics, and every integrator on dx/dt = -x. printed captures
 * standard output for the first two jobs. decay builds a fresh solver on each call, so the fixed
 * and adaptive runs share no state.
 */
package SytaNor;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;

/** One test a job: the program, the second test, and each integrator on dx/dt = -x. */
public class JobsTest {

    /** What job prints to System.out. */
    static String printed(Runnable job) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        // Restoring in finally keeps System.out working for later tests even when the job throws.
        try { job.run(); } finally { System.setOut(out); }
        return buffer.toString();
    }

    @Test public void programTabulatesTheDecayIntoDataFile() throws Exception {
        String out = printed(() -> RunODETests.main(new String[0]));
        assertTrue(out.contains("Number of evaluations"));
        // data.txt is read from the working directory, where main must have written it.
        List<String> rows = Files.readAllLines(Paths.get("data.txt"));
        double last = -1;
        for (String row : rows) {
            String[] v = row.trim().split("\\s+");
            double t = Double.parseDouble(v[0]);
            // Columns 1 and 2 must agree to within 1e-4 of column 2, e.g. 0.001 when column 2 is
            // 10; the row itself is the failure message.
            assertEquals(row, Double.parseDouble(v[2]), Double.parseDouble(v[1]), 1e-4 * Double.parseDouble(v[2]));
            last = t;
        }
        // The table must start at t = 0, and its last row must reach t = 6 or later.
        assertEquals(0.0, Double.parseDouble(rows.get(0).trim().split("\\s+")[0]), 0);
        assertTrue(last >= 6.0);
    }

    @Test public void secondTestSettlesAndPrintsScaling() {
        // \R matches any line break, and split drops trailing empty strings, so the line count
        // below does not include the final newline.
        String[] lines = printed(TestODE2::runTest2).split("\\R");
        int evals = 0;
        while (!lines[evals].startsWith("Number of evaluations")) evals++;
        // The line just before the summary is the final state; its third and fourth fields must
        // settle within 0.01 of 0 and of 1.2/1.4 ≈ 0.857.
        String[] state = lines[evals - 1].trim().split("\\s+");
        assertEquals(0.0, Double.parseDouble(state[2]), 0.01);
        assertEquals(1.2 / 1.4, Double.parseDouble(state[3]), 0.01);
        assertEquals("mean stddev min max", lines[evals + 1]);
        // After the summary come the header and exactly two statistics rows, each of four
        // space-separated values.
        assertEquals(evals + 4, lines.length);
        for (int i = evals + 2; i < lines.length; i++) assertEquals(4, lines[i].split(" ").length);
    }

    /** dx/dt = -x, x(0) = 1.2, with the finite-difference Jacobian as TestODE has it. */
    static ODEsolve decay(String integrator) {
        double[] x0 = {1.2}, atol = {1e-8};
        double[] delX = {0.001};
        // Each subclass supplies dx = -x; the implicit methods and Rosenbrock also fill Jacobian
        // by finite differences with step 0.001, and any unmatched name gives Rosenbrock.
        switch (integrator) {
            case "Euler": return new Euler(1, x0, 0., atol, 1e-8) { public void deriv() { dx[0] = -x[0]; } };
            case "RK2": return new RK2(1, x0, 0., atol, 1e-8) { public void deriv() { dx[0] = -x[0]; } };
            case "RKF45": return new RKF45(1, x0, 0., atol, 1e-8) { public void deriv() { dx[0] = -x[0]; } };
            case "RKPD78": return new RKPD78(1, x0, 0., atol, 1e-8) { public void deriv() { dx[0] = -x[0]; } };
            case "ImplicitEuler": return new ImplicitEuler(1, x0, 0., atol, 1e-8) {
                public void deriv() { dx[0] = -x[0]; }
                public void Jacobian() { computeJacobian(delX); } };
            case "ImplicitTrapezoidal": return new ImplicitTrapezoidal(1, x0, 0., atol, 1e-8) {
                public void deriv() { dx[0] = -x[0]; }
                public void Jacobian() { computeJacobian(delX); } };
            case "ImplicitMidpoint": return new ImplicitMidpoint(1, x0, 0., atol, 1e-8) {
                public void deriv() { dx[0] = -x[0]; }
                public void Jacobian() { computeJacobian(delX); } };
            case "ImplicitMidpoint10": return new ImplicitMidpoint10(1, x0, 0., atol, 1e-8) {
                public void deriv() { dx[0] = -x[0]; }
                public void Jacobian() { computeJacobian(delX); } };
            default: return new Rosenbrock(1, x0, 0., atol, 1e-8) {
                public void deriv() { dx[0] = -x[0]; }
                public void Jacobian() { computeJacobian(delX); } };
        }
    }

    @Test public void everyIntegratorReachesTheExactDecay() {
        String[] integrators = {"Euler", "RK2", "RKF45", "RKPD78", "ImplicitEuler",
                "ImplicitTrapezoidal", "ImplicitMidpoint", "ImplicitMidpoint10", "Rosenbrock"};
        // Tolerances follow each method's order: Euler at step 0.01 errs by about 1.2·e^-1·h/2 ≈
        // 0.0022 at t = 1, which is under 3e-3.
        double[] tolerance = {3e-3, 1e-5, 1e-8, 1e-10, 3e-3, 1e-5, 2e-4, 1e-4, 1e-8};
        double exact = 1.2 * Math.exp(-1);
        for (int k = 0; k < integrators.length; k++) {
            ODEsolve fixed = decay(integrators[k]), adaptive = decay(integrators[k]);
            // The first argument is the span to integrate from the current time, here from 0 to 1.
            fixed.multiStepFixed(1.0, 0.01);
            adaptive.multiStepAdaptive(1.0, 0.1, 1e-7);
            assertEquals(integrators[k] + " fixed", exact, fixed.getState()[0], tolerance[k]);
            assertEquals(integrators[k] + " adaptive", exact, adaptive.getState()[0], tolerance[k]);
        }
    }
}
