/*
 * Advances the state by one thirteen-stage embedded Runge-Kutta step and estimates the local error
 * from two weightings of the same stages. singleStepFixed saves x and t in xbeg and tbeg. For each
 * stage it sets x to xbeg plus a weighted sum of earlier increments and t to tbeg plus a node
 * fraction of deltaT, calls deriv(), and stores deltaT*dx in the next k array. The Abar
 * combination is written back into x. singleStepAdaptive runs the fixed step, builds the A
 * combination from the same xbeg and k arrays, and stores the absolute difference in xError.
 */
package SytaNor;

/***********************************************/
/**
* Example Class that implements the Prince-Dormand 7(8) Runge-Kutta integrator.
* This is an embedded Runge-Kutta integrator, meaning that the same stages are
* used to compute both the eighth order approximation (array Abar) and the
* seventh order approximation (array A) for the solution. The difference between
* these two solutions is used as an estimate for the error.
*/
public abstract class RKPD78 extends ODEsolve {
    /**
     * Thirteen stage increments, each deltaT times dx at one stage point; kept as fields so the
     * adaptive step can reuse them.
     */
    double[] k1, k2, k3, k4, k5, k6, k7, k8, k9, k10, k11, k12, k13;
    /**
     * Weights of the propagated solution, indexed 0..12 to match k1..k13; entries 1 to 4 are zero,
     * so k2..k5 are left out of the final sum.
     */
    static double[] Abar = {0.041747491141530244, 0., 0., 0., 0., -0.05545232861123931, 0.2393128072011801,
            0.703510669403443, -0.7597596138144609, 0.6605630309222863, 0.15818748251012332,
            -0.2381095387528628, 0.25};

    /**
     * Weights of the comparison solution; this array has twelve entries and reaches only k1..k12,
     * so k13 enters only through Abar.
     */
    static double[] A = {0.0295532136763535, 0., 0., 0., 0., -0.828606276487797, 0.3112409000511183,
            2.467345190599887, -2.546941651841909, 1.4435485836767752, 0.07941559588112729,
            0.044444444444444446};

    /**
     * Stage time fractions: ah[s-2] is the node of stage s, e.g. stage 2 is evaluated at tbeg +
     * deltaT/18, while stages 12 and 13 use tbeg + deltaT directly.
     */
    static double[] ah = {1. / 18., 1. / 12., 1. / 8., 5. / 16., 3. / 8., 59. / 400., 93. / 200., 5490023248. / 9719169821., 13. / 20., 0.9246562776405044};

    static double b21 = 1. / 18.;
    /**
     * Row bs holds the coefficients for building stage s from k1..k(s-1), with index 0 weighting
     * k1. The sums below skip zero entries (b4[1], b5[1], and indices 1 and 2 from b6 on), so any
     * coefficient made nonzero must also be added to its sum.
     */
    static double b3[] = {1. / 48., 1. / 16.};
    static double b4[] = {1. / 32., 0., 3. / 32.};
    static double b5[] = {5. / 16., 0., -75. / 64., 75. / 64.};
    static double b6[] = {3. / 80., 0., 0., 3. / 16., 3. / 20.};
    static double b7[] = {29443841. / 614563906., 0., 0., 0.11224871277777777, -28693883. / 1125000000., 23124283. / 1800000000.};
    static double b8[] = {16016141. / 946692911., 0., 0., 61564180. / 158732637., 22789713. / 633445777., 545815736. / 2771057229., -180193667. / 1043307555.};
    static double b9[] = {39632708. / 573591083., 0., 0., -433636366. / 683701615., -421739975. / 2616292301., 100302831. / 723423059., 790204164. / 839813087., 800635310. / 3783071287.};
    static double b10[] = {246121993. / 1340847787., 0., 0., -37695042795. / 15268766246., -309121744. / 1061227803., -12992083. / 490766935., 6005943493. / 2108947869., 393006217. / 1396673457., 123872331. / 1001029789.};
    static double b11[] = {-1028468189. / 846180014., 0., 0., 8478235783. / 508512852., 1311729495. / 1432422823., -10304129995. / 1701304382., -48777925059. / 3047939560., 15336726248. / 1032824649., -45442868181. / 3398467696., 3065993473. / 597172653.};
    static double b12[] = {185892177. / 718116043., 0., 0., -3185094517. / 667107341., -477755414. / 1098053517., -703635378. / 230739211., 5731566787. / 1027545527., 5232866602. / 850066563., -4093664535. / 808688257., 3962137247. / 1805957418., 65686358. / 487910083.};
    static double b13[] = {403863854. / 491063109., 0., 0., -5068492393. / 434740067., -411421997. / 543043805., 652783627. / 914296604., 11173962825. / 925320556., -13158990841. / 6184727034., 3936647629. / 1978049680., -160528059. / 685178525., 248638103. / 1413531060., 0.};


    /**
     * Saved start state; every stage is built from it because x is overwritten at each stage.
     */
    double[] xbeg;
    double tbeg;



    double[] x7th; // Array for 7th order solution
    double[] x_err;


    public RKPD78(int nn, double[] xx0, double t0, double[] vabstol, double vreltol) {
        super(nn, xx0, t0, vabstol, vreltol);
        initRKPD78();
    }

    public void initRKPD78() {

        k1 = new double[n];
        k2 = new double[n];
        k3 = new double[n];
        k4 = new double[n];
        k5 = new double[n];
        k6 = new double[n];
        k7 = new double[n];
        k8 = new double[n];
        k9 = new double[n];
        k10 = new double[n];
        k11 = new double[n];
        k12 = new double[n];
        k13 = new double[n];

        xbeg = new double[n];

        x7th = new double[n]; // Array for 7th order solution
        x_err = new double[n];

    }

    public void singleStepFixed(double deltaT) {
        int i;
        // Copy before any stage work, since each stage below overwrites x and t.
        for (i = 0; i < n; i++) xbeg[i] = x[i];
        tbeg = t;

        deriv();
        for (i = 0; i < n; i++) k1[i] = deltaT * dx[i];

        // Stage 2 depends only on k1, so the single coefficient b21 is enough.
        for (i = 0; i < n; i++) x[i] = xbeg[i] + b21 * k1[i];
        t = tbeg + ah[0] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k2[i] = deltaT * dx[i];

        for (i = 0; i < n; i++) x[i] = xbeg[i] + (b3[0] * k1[i] + b3[1] * k2[i]);
        t = tbeg + ah[1] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k3[i] = deltaT * dx[i];
        for (i = 0; i < n; i++) x[i] = xbeg[i] + (b4[0] * k1[i] + b4[2] * k3[i]);
        t = tbeg + ah[1] * deltaT;
        t = tbeg + ah[2] * deltaT;

        deriv();
        for (i = 0; i < n; i++) k4[i] = deltaT * dx[i];
        for (i = 0; i < n; i++)
            x[i] = xbeg[i] + (b5[0] * k1[i] + b5[2] * k3[i] + b5[3] * k4[i]);
        t = tbeg + ah[3] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k5[i] = deltaT * dx[i];
        for (i = 0; i < n; i++)
            x[i] = xbeg[i] + (b6[0] * k1[i] + b6[3] * k4[i] + b6[4] * k5[i]);
        t = tbeg + ah[4] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k6[i] = deltaT * dx[i];

        for (i = 0; i < n; i++)
            x[i] = xbeg[i] + (b7[0] * k1[i] + b7[3] * k4[i] + b7[4] * k5[i]
                    + b7[5] * k6[i]);
        t = tbeg + ah[5] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k7[i] = deltaT * dx[i];

        for (i = 0; i < n; i++)
            x[i] = xbeg[i] + (b8[0] * k1[i] + b8[3] * k4[i] + b8[4] * k5[i]
                    + b8[5] * k6[i] + b8[6] * k7[i]);
        t = tbeg + ah[6] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k8[i] = deltaT * dx[i];

        for (i = 0; i < n; i++)
            x[i] = xbeg[i] + (b9[0] * k1[i] + b9[3] * k4[i] + b9[4] * k5[i]
                    + b9[5] * k6[i] + b9[6] * k7[i] + b9[7] * k8[i]);
        t = tbeg + ah[7] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k9[i] = deltaT * dx[i];

        for (i = 0; i < n; i++)
            x[i] = xbeg[i] + (b10[0] * k1[i] + b10[3] * k4[i] + b10[4] * k5[i]
                    + b10[5] * k6[i] + b10[6] * k7[i] + b10[7] * k8[i]
                    + b10[8] * k9[i]);
        t = tbeg + ah[8] * deltaT;
        deriv();
        for (i = 0; i < n; i++) k10[i] = deltaT * dx[i];

        for (i = 0; i < n; i++) x[i] = xbeg[i] + (b11[0] * k1[i]
                + b11[3] * k4[i] + b11[4] * k5[i]
                + b11[5] * k6[i] + b11[6] * k7[i]
                + b11[7] * k8[i] + b11[8] * k9[i]
                + b11[9] * k10[i]);
        t = tbeg + ah[9] * deltaT;

        deriv();
        for (i = 0; i < n; i++) k11[i] = deltaT * dx[i];

        for (i = 0; i < n; i++) {
            x[i] = xbeg[i] + (b12[0] * k1[i] + b12[3] * k4[i] + b12[4] * k5[i]
                    + b12[5] * k6[i] + b12[6] * k7[i]
                    + b12[7] * k8[i] + b12[8] * k9[i]
                    + b12[9] * k10[i] + b12[10] * k11[i]);
        }
        // Stages 12 and 13 are both evaluated at the end of the interval, so no node fraction is
        // needed.
        t = tbeg + deltaT;
        deriv();
        for (i = 0; i < n; i++) k12[i] = deltaT * dx[i];

        for (i = 0; i < n; i++) {
            x[i] = xbeg[i] + (b13[0] * k1[i] + b13[3] * k4[i] + b13[4] * k5[i]
                    + b13[5] * k6[i] + b13[6] * k7[i]
                    + b13[7] * k8[i] + b13[8] * k9[i]
                    + b13[9] * k10[i] + b13[10] * k11[i]
                    + b13[11] * k12[i]);
        }
        t = tbeg + deltaT;
        deriv();
        for (i = 0; i < n; i++) k13[i] = deltaT * dx[i];

        // Propagated result: only stages with a nonzero Abar weight appear, namely k1 and k6..k13.
        for (i = 0; i < n; i++) {
            x[i] = xbeg[i] + Abar[0] * k1[i] + Abar[5] * k6[i] + Abar[6] * k7[i]
                    + Abar[7] * k8[i] + Abar[8] * k9[i]
                    + Abar[9] * k10[i] + Abar[10] * k11[i]
                    + Abar[11] * k12[i] + Abar[12] * k13[i];
        }
        // Thirteen deriv calls per step, one per stage.
        nEval += 13;
    }

    public void singleStepAdaptive(double deltaT, double errpow[]) {
        // 0.125 and 0.142857 are 1/8 and about 1/7, one value per order of the 7(8) pair, in the
        // same two-slot layout RKF45 fills.
        errpow[0]= 0.125;
        errpow[1]= 0.142857;
        singleStepFixed(deltaT);
        for (int i = 0; i < n; i++) {
            // Reads the xbeg and k arrays left by singleStepFixed, so no other step may run
            // between the two.
            x7th[i] = xbeg[i] + A[0] * k1[i]  + A[5] * k6[i] + A[6] * k7[i]
                    + A[7] * k8[i] + A[8] * k9[i]
                    + A[9] * k10[i] + A[10] * k11[i]
                    + A[11] * k12[i];
            // Absolute per-component difference between the propagated and comparison solutions.
            xError[i] = Math.abs(x[i] - x7th[i]);
        }
    }

}
