/*
 * Advances an n-dimensional state x by one six-stage embedded Runge-Kutta step of size deltaT, and
 * can also estimate the local error. singleStepFixed saves the start state in xbeg and tbeg. For
 * each stage it then sets x and t to a stage point, calls the subclass's deriv(), and stores
 * deltaT*dx in the next k array. It ends by writing the propagated weighted sum into x.
 * singleStepAdaptive runs that step, then reuses xbeg and k1..k6 to build the second weighted sum
 * and the per-component error, so the two calls must run in that order.
 */
package SytaNor;

/***********************************************/
/**
* Example Class that implements an embedded 4(5) Runge-Kutta integrator.
* The fifth order solution (first weight row) is propagated, the fourth
* order solution (second weight row) is used for the error estimate.
* The tableau for this integrator is given below.
* <pre>
* -------------------------------------------------------
*  0  |
*  1/5| 1/5
* 3/10| 3/40           9/40
* 3/5 | 3/10          -9/10          6/5
*   1 |-11/54          5/2           -70/27       35/27
* 7/8 | 1631/55296     175/512       575/13824    44275/110592   253/4096
* -------------------------------------------------------
*     | 37/378         0             250/621      125/594        0          512/1771
*     | 2825/27648     0            18575/48384   13525/55296    277/14336  1/4
*</pre>
* @see ODEsolve
* @see RKPD78
*/
public abstract class RKF45 extends ODEsolve {
    /**
     * Stage increments, each deltaT times the derivative at one stage point; they are fields so
     * singleStepAdaptive can reuse them after singleStepFixed returns.
     */
    double[] k1, k2, k3, k4, k5, k6;
    /**
     * Stage time fractions, indexed so that a[s] belongs to stage s (0 and 1 are placeholders);
     * e.g. stage 3 is evaluated at tbeg + 0.3*deltaT.
     */
    static double a[] = {0., 0., 1. / 5., 3. / 10., 3. / 5., 1., 7. / 8.};

    static double b21 = 1. / 5.;
    static double b3[] = {0., 3. / 40., 9. / 40.};
    static double b4[] = {0., 3. / 10., -9. / 10., 6. / 5.};
    static double b5[] = {0., -11. / 54., 5. / 2., -70. / 27., 35. / 27.};
    static double b6[] = {0., 1631. / 55296., 175. / 512., 575. / 13824.,
            44275. / 110592., 253. / 4096.};
    /**
     * Both weight rows are indexed from 1 to match k1..k6; index 0 is unused.
     */
    static double c[] = {0, 37. / 378., 0, 250. / 621., 125. / 594., 0, 512. / 1771.};
    static double cs[] = {0, 2825. / 27648., 0, 18575. / 48384., 13525. / 55296., 277. / 14336., 1. / 4.};
    /**
     * Every stage point is built from this saved start state, because x itself is overwritten at
     * each stage.
     */
    double[] xbeg;
    double tbeg;



    double[] x4th; // Array for 4th order solution


    public RKF45(int nn, double[] xx0, double t0, double[] vabstol, double vreltol) {
        super(nn, xx0, t0, vabstol, vreltol);
        initRKF45();
    }

    /**
     * Sizes the work arrays to n; the constructor calls it after super, so n already has its
     * value.
     */
    public void initRKF45() {

        k1 = new double[n];
        k2 = new double[n];
        k3 = new double[n];
        k4 = new double[n];
        k5 = new double[n];
        k6 = new double[n];
        xbeg = new double[n];

        x4th = new double[n]; // Array for 4th order solution

    }

    public void singleStepFixed(double deltaT) {
        int i;
        // Copy first: the stage loops below overwrite x, so the start state has to survive
        // elsewhere.
        for (i = 0; i < n; i++) xbeg[i] = x[i];
        tbeg = t;

        deriv();
        for (i = 0; i < n; i++) k1[i] = deltaT * dx[i];

        for (i = 0; i < n; i++) x[i] = xbeg[i] + b21 * k1[i];
        t = tbeg + a[2] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k2[i] = deltaT * dx[i];
        for (i = 0; i < n; i++) x[i] = xbeg[i] + b3[1] * k1[i] + b3[2] * k2[i];
        t = tbeg + a[3] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k3[i] = deltaT * dx[i];
        for (i = 0; i < n; i++) x[i] = xbeg[i] + b4[1] * k1[i] + b4[2] * k2[i] + b4[3] * k3[i];
        t = tbeg + a[4] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k4[i] = deltaT * dx[i];
        for (i = 0; i < n; i++)
            x[i] = xbeg[i] + b5[1] * k1[i] + b5[2] * k2[i] + b5[3] * k3[i]
                    + b5[4] * k4[i];
        t = tbeg + a[5] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k5[i] = deltaT * dx[i];
        for (i = 0; i < n; i++)
            x[i] = xbeg[i] + b6[1] * k1[i] + b6[2] * k2[i] + b6[3] * k3[i]
                    + b6[4] * k4[i] + b6[5] * k5[i];
        t = tbeg + a[6] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k6[i] = deltaT * dx[i];
        for (i = 0; i < n; i++)
            x[i] = xbeg[i] + c[1] * k1[i] + c[2] * k2[i] + c[3] * k3[i]
                    + c[4] * k4[i] + c[5] * k5[i] + c[6] * k6[i];
        // One derivative evaluation per stage, six per step.
        nEval += 6;
    }
    /**
     * errpow gets 0.2 and 0.25, i.e. 1/5 and 1/4, one per order of the 4(5) pair; the caller's
     * array needs at least two slots.
     */
    public void singleStepAdaptive(double deltaT, double errpow[]) {
        errpow[0]= 0.2;
        errpow[1]= 0.25;

        singleStepFixed(deltaT);
        for (int i = 0; i < n; i++) {
            x4th[i] = xbeg[i] + cs[1] * k1[i] + cs[2] * k2[i] + cs[3] * k3[i]
                    + cs[4] * k4[i] + cs[5] * k5[i] + cs[6] * k6[i];
            // The error is the absolute per-component gap between the two solutions; e.g. x =
            // 1.0001 and x4th = 1.0000 give 1e-4.
            xError[i] = Math.abs(x[i] - x4th[i]);
        }
    }

}
