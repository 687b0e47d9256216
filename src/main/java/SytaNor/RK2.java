package SytaNor;

/**
 * Midpoint RK2: k1 = h*f(x,t), k2 = h*f(x + k1/2, t + h/2), and x = xbeg + k2.
 */
public abstract class RK2 extends ODEsolve {
  /** A Second-Order Runge-Kutta Method */
    // Simple variables for arrays
    double[] k1, k2, f0, xbeg; double tbeg;
	double[] x1st;

     public RK2(int nn0, double[] xstart, double Tstart, double absT[], double relT)
	 {
		 super(nn0, xstart, Tstart, absT, relT);  // ODEinit part
		 initRK2();
	}

	// Another initialization (if necessary)
	// Allocate temp/scratch arrays
	public void initRK2()
	{
		// These are allocated here because n is only set once the super constructor returns.
		k1 = new double[n];
		k2 = new double[n];
		f0 = new double[n];
		xbeg = new double[n];
		x1st = new double[n];
	}


	// Single Fixed RK2 step
	@Override
	public void singleStepFixed(double deltaT)
	{
		int i;
		// Save initial state
	    for (i=0; i<n; i++) xbeg[i] = x[i];
	    tbeg = t;
	    deriv();   // dx is set by deriv
	    for (i=0; i<n; i++) {
			f0[i] = dx[i];
			k1[i] = deltaT * dx[i];
		}
	    for (i=0; i<n; i++) x[i] = xbeg[i] + 0.5*k1[i];
	    // t is left at the midpoint, and the caller sets the final time.
	    t = tbeg + 0.5*deltaT;
	    deriv();
	    for (i=0; i<n; i++) k2[i] = deltaT * dx[i];
	    for (i=0; i<n; i++) x[i] = xbeg[i] + k2[i];
	    nEval += 2;
	}


    /** Error estimate from the difference between the midpoint result and the average of k1 and k2 */
    // Single Adaptive RK2 step
    @Override
    public void singleStepAdaptive(double deltaT, double[] errpow)
    {
		errpow[0] = .5; errpow[1] = .5;
		// This relies on singleStepFixed leaving k1, k2 and xbeg from this same deltaT. The error
		// is the gap from the averaged-slope result.
		singleStepFixed(deltaT);  // Fill in k1,k2,xbeg for this delta
		/* Second order Runge-Kutta */
		for (int i=0; i<n; i++) {
	    	x1st[i] = xbeg[i] +  0.5*(k1[i] +k2[i]);
	    	xError[i] = Math.abs(x[i] - x1st[i]);
		}
    }

}  // End class RK2
