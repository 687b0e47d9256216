/*
 * Advances the state by a four-stage linearly implicit step that uses the Jacobian of the
 * derivative. singleStepFixed evaluates deriv() and Jacobian() at the start point, builds the
 * matrix I/(Gamma*deltaT) - Jac and inverts it once. It then multiplies that inverse by four
 * right-hand sides built from dx and earlier stage vectors to get g1..g4. The new x is xbeg plus a
 * B-weighted sum of the g's. singleStepAdaptive reuses g1..g4 with the E weights as the error
 * estimate, and Jama matrices carry every vector in column 0.
 */
package SytaNor;

import Jama.Matrix;

public abstract class Rosenbrock extends ODEsolve {
    /**
     * Stage vectors g1..g4 and right-hand sides bb, cc, dd, ee are n by n matrices, but the step
     * writes and reads only their column 0.
     */
    Matrix g1, g2, g3, g4, Aa, bb, cc, dd, ee, Aa_Inv_store;    // declare Aa matrix
    /**
     * Scales the diagonal of the system matrix: with deltaT = 0.1 each diagonal entry is
     * 1/(0.231*0.1) ≈ 43.29 minus the Jacobian entry.
     */
    double Gamma = 0.231;                          // define Gamma variable
    static double A[] = {2.0, 4.52470820736, 4.1635287886};                                // define A array
    static double B[] = {3.95750374663, 4.62489238836, 0.617477263873, 1.282612945268};                                    // define B array
    static double C[] = {-5.07167533877, 6.02015272865, 0.159750684673, -1.8563436186775, -8.50538085819, -2.08407513602};              // define C array
    static double E[] = {-2.30215540292, -3.0736344853, 0.873280801802, 1.282612945268};                                    // define E array
    /**
     * Stage time fractions: stage 2 is evaluated at tbeg + 0.462*deltaT and stage 3 at tbeg +
     * 0.880208333333*deltaT.
     */
    static double At[] = {0.462, 0.880208333333};
    /**
     * Field initializers run after super(...) returns, so these arrays take whatever value n holds
     * at that point.
     */
    double[] xbeg = new double[n];
    double tbeg;
    double x1[] = new double[n];
    double xerr[] = new double[n];



    public Rosenbrock(int nn, double[] xx0, double t0, double[] vabstol, double vreltol) {
        super(nn, xx0, t0, vabstol, vreltol);
        Jac = new Matrix(n, n);
        g1 = new Matrix(n, n);
        g2 = new Matrix(n, n);
        g3 = new Matrix(n, n);
        g4 = new Matrix(n, n);
        Aa = new Matrix(n, n);
        bb = new Matrix(n, n);
        cc = new Matrix(n, n);
        dd = new Matrix(n, n);
        ee = new Matrix(n, n);
        Aa_Inv_store = new Matrix(n, n);

    }
    public void singleStepFixed(double deltaT) {

        deriv();
        // derivBase keeps the start derivative, because every later deriv() call overwrites dx.
        for (int k = 0; k < n; k++) derivBase[k] = dx[k];  // fill vector derivBase with deriv results
        Jacobian();
        int i;
        for (i = 0; i < n; i++) xbeg[i] = x[i];
        tbeg = t;


        for (int i1 = 0; i1 < n; i1++) {
            for (int j = 0; j < n; j++) {
                double v;
                if (i1 == j) v = 1.0; else v = 0.0;
                // Diagonal entries get 1/(Gamma*deltaT) minus Jac; off-diagonal entries are just
                // -Jac.
                Aa.set(i1, j, (v/(Gamma * deltaT)) - Jac.get(i1, j));
            }
        }
        // Inverted once per step and reused for all four stage solves.
        Aa_Inv_store = Aa.inverse();
        /* Compute the inverse Matrix for Aa. Store in a matrix for later use */
        for (i = 0; i < n; i++) {
                bb.set(i,0, derivBase[i]);
                // Only the product from the loop's last pass, after all n entries of bb are
                // filled, is the one read later.
                g1 = Aa_Inv_store.times(bb);
            }
                /* Compute the inverse Matrix times b-vector */

            // New x[i] value
        for (i = 0; i < n; i++) {
                x[i] = xbeg[i] + (A[0] * g1.get(i,0));
            }
            t = tbeg + (At[0] * deltaT);

            // Second set of one-step calculations
            deriv();

        for (i = 0; i < n; i++) {
                // Each later right-hand side adds earlier stage vectors, divided by deltaT, to the
                // current dx.
                cc.set(i,0, dx[i] + C[0] * g1.get(i,0) / deltaT);
                g2 = Aa_Inv_store.times(cc);

            }

        for (i = 0; i < n; i++) {
                x[i] = xbeg[i] + (A[1] * g1.get(i,0) + A[2] * g2.get(i,0));
            }
            t = tbeg + At[1] * deltaT;

            // Third set of one-step calculations
            deriv();

        for (i = 0; i < n; i++) {
                // dd and ee both use dx from the single deriv call at the stage-3 point; the
                // fourth stage makes no new evaluation.
                dd.set(i,0,  dx[i] + (C[1] * g1.get(i,0) + C[2] * g2.get(i,0)) / deltaT);
                g3 = Aa_Inv_store.times(dd);
            }

            // Fourth set of one-step calculations

        for (i = 0; i < n; i++) {
                ee.set(i,0, dx[i] + (C[3] * g1.get(i,0)
                        + C[4] * g2.get(i,0) + C[5] * g3.get(i,0)) / deltaT);
              g4 = Aa_Inv_store.times(ee);
            }

            // Compute finalized value of x
        for (i = 0; i < n; i++) {
                x[i] = xbeg[i] + (B[0] * g1.get(i,0) + B[1] * g2.get(i,0)
                    + B[2] * g3.get(i,0) + B[3] * g4.get(i,0));
            }
            nEval += 3;

    }
    public void singleStepAdaptive(double deltaT, double errpow[]) {
        // Same two errpow values as the 4(5) solver: 1/5 and 1/4.
        errpow[0]= 0.2;
        errpow[1]= 0.25;
        singleStepFixed(deltaT);
        for (int i = 0; i < n; i++) {
            // The estimate is a signed E-weighted sum of the stage vectors and is stored without
            // taking an absolute value.
            xerr[i] = E[0] * g1.get(i,0) + E[1] * g2.get(i,0)
                    + E[2] * g3.get(i,0) + E[3] * g4.get(i,0);
            xError[i]= xerr[i];
    }
 }
}
