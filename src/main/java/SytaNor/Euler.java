/*
 * Advances the state by forward Euler using the slopes from deriv(). The adaptive step takes one
 * full step and two half steps from the same saved start, and stores their difference in xError.
 */
package SytaNor;

public abstract class Euler extends ODEsolve
{
	double[] xbeg = new double[n];
	double tbeg;
	double[] x1 = new double[n];

	public Euler(int nn0, double[] xstart, double Tstart, double absT[], double relT)
	{
		super(nn0, xstart, Tstart, absT, relT);
	}

	@Override public void singleStepFixed(double deltaT)
	{
		deriv();
		for (int i=0; i<n; i++) {
			x[i] += deltaT * dx[i];
		}
		nEval++;
	}


	@Override public void singleStepAdaptive(double deltaT, double[] errpow)
	{
		errpow[0] = 0.5;
		errpow[1] = 0.6;
		/* Save the initial state */
		int i;
		for (i=0; i<n; i++) xbeg[i] = x[i];
		tbeg = t;
		/* One full step */
		singleStepFixed(deltaT);
		for (i=0; i<n; i++) x1[i] = x[i];
		/* Two half steps */
		for (i=0; i<n; i++) x[i] = xbeg[i];
		t = tbeg;
		singleStepFixed(deltaT/2.);
		// singleStepFixed never advances t, so the midpoint time is set here before the second
		// half step.
		t = tbeg + deltaT/2.;
		singleStepFixed(deltaT/2.);
		/* Set xError */
		for (i=0; i<n; i++) xError[i] = Math.abs(x[i]-x1[i]);
	}

}  // End class Euler
