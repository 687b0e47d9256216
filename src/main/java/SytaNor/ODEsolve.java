package SytaNor;

import Jama.Matrix;

import java.text.DecimalFormat;

/**
 * Subclasses supply deriv(), which writes dx from x and t. Implicit ones also override Jacobian()
 * to fill Jac. Step methods change x but not t.
 */
public  abstract class ODEsolve
{
	protected int n;  // Dimension of the X array
	protected double[] x;  // The state vector
	protected double[] x0;  // The initial state vector
	protected double[] dx;  // dX vector
	protected double t;    // t

	// Returns the current state vector
	public double[] getState() {return(x);}
	// Returns the current time
	public double getTime() {return(t);}

	protected int nEval = 0;
	protected double reltol;
	protected double[] abstol;

	protected double[] xstep0, xError;

	public int getNeval() {return nEval;}
	public void resetNeval() {nEval = 0;}


/*===============================================
	ODEinit for an adaptive run
===============================================*/

	protected Matrix Jac = null;
	/**
	 * After a Jacobian pass, derivBase holds f at the unperturbed x, while dx holds the last
	 * perturbed evaluation.
	 */
	protected double[] derivBase = null;
	protected double[] dfdx = null;
	public double[] vmean=null, vvar=null, vmin=null, vmax=null;
	public int nData = 0;
	private boolean scaleOn = false;

	double LastTime = 0;

	public ODEsolve(int nn0, double[] xstart, double Tstart, double absT[], double relT)
	{
		ODEinit(nn0, xstart, Tstart, absT, relT);  // Full initialization of an ODE solver object
	}

	private void ODEinit (int nn0, double[] xstart, double Tstart, double absT[], double relT)
	{
		this.n = nn0;
    // A length mismatch ends the whole process rather than throwing.
    if (xstart.length != n) {
  		System.out.println("X0 length does not match n."); System.exit(1);
		}
    x = new double[n];
    dx = new double[n];
    xstep0 = new double[n];
    xError = new double[n];
		derivBase = new double[n];
		dfdx = new double[n];
		// x is a private copy, while x0 keeps the caller's array itself.
		x0 = xstart;
    for (int i = 0; i < n; i++) x[i] = x0[i];
    t = Tstart;
    abstol = new double[n];
    // absT needs at least n entries. A null absT gives every component an absolute tolerance of
    // 1.0.
    if (absT != null) for (int i = 0; i < n; i++) abstol[i] = absT[i];
    else for (int i = 0; i < n; i++) abstol[i] = 1.0;
	  reltol = relT;
	}


/*===============================================
	How to view state
===============================================*/

	// Print the current x vector
	public void printState() {
	   DecimalFormat f1 = new DecimalFormat("0.000000000000000E0 ");
	   for (int i = 0; i < n; i++) System.out.print(f1.format(x[i]));
	   System.out.println(" ");
	}

	/** EVERY class has to provide a derivative function, which the base method requires.
	*/
	abstract public void deriv();

/*===============================================
	Single steps
===============================================*/
	/** Advance forward in time using an FIXED step size and a FIXED integrator
	 */
	public abstract void singleStepFixed(double deltaT);

	/** Advance forward in time using a single ADAPTIVE step
	 * - Adaptive methods will possibly return a smaller time step based on accuracies.
	 * - t, and x will be also be advanced in the method
	 * - xError returns the estimated error array
	*/
	public abstract void singleStepAdaptive(double deltaT, double[] errpow);


/*===============================================
	Multi steps
===============================================*/

	/** Integrate an amount of time specifying the number of equal steps to use.
	 * - DeltaT is the amount of time to advance
	 * - stepT is the desired step size
	 * - the actual step size is adjusted so that an integer number of equal-size-steps get taken
	 */
	public void multiStepFixed (double dt, double stepT)
	{
		double tfinal = t + dt;
		// Example: dt = 1, stepT = 0.3 gives 3 steps of 0.3333. A stepT larger than dt still takes
		// one step of dt.
		int nsteps = (int) (dt/stepT);  if (nsteps==0) nsteps = 1;
		double deltaT = dt / nsteps;
	  for (int i=0; i < nsteps; i++) {
	    double tnext = t+deltaT;
	    singleStepFixed(deltaT);
	    t = tnext;
			if (scaleOn) computeStateScale();
		}
		// Setting t to tfinal here drops rounding drift from the repeated additions.
		t = tfinal;
	}

	/**
	 * Each retry of one adaptive step writes slot it. These arrays hold the history printed before
	 * exiting on a too-small step.
	 */
	double[] stepSizeArray = new double[200];
	double[] absMaxArray = new double[200];
	double[] relMaxArray = new double[200];
	double[] errorRatioArray = new double[200];
	int it = 0;

	/** Integrate an amount of time specifying desired ADAPTIVE step sizes.
	 * - The actual step size is adjusted so that errors are met.
	 * - step0 is the initial step size, stepmin the smallest allowed step size
	 * - t, and x will be advanced in the method
	 */
	public double multiStepAdaptive (double dt, double step0, double stepmin)
	{
		double nextStep = step0;
		double lastStep = step0;
		double stepReturnValue = 0.0;
		double tfinal = t + dt;
		double deltaT = step0;
		// Stop once t is within 1% of stepmin of tfinal.
		double ttol = stepmin * 0.01;
		double t0 = t;
		double ert = 0.0;
		/* Initialize the xstep0  */
		for (int i=0; i<n; i++) xstep0[i] = x[i];
		for (;;) {    /* Loop until tfinal is reached */
			if (scaleOn) computeStateScale();
			if (t > tfinal - ttol) { t = tfinal; break; }
			double dtleft = tfinal - t0;
			// When the last step is clamped, the step before it is returned so the caller can
			// resume at a normal size.
			if (nextStep > dtleft) {
				nextStep = dtleft;
				stepReturnValue = lastStep;
			}
      it = -1;
			for (;;) {    /* Adaptive loop */
				it++;
				deltaT = nextStep;
				// Every retry restarts from the last accepted state and time.
				for (int i=0; i<n; i++) x[i] = xstep0[i];
	  		t = t0;
	  		double[] errpow = new double[] {0.5, 0.5};
				singleStepAdaptive (deltaT, errpow);   // singleStep sets error array while incrementing t and x
				int imax = 0;   // error array imax
				double absmax = 0, relmax = 0;   // Max and relative errors in error array
				for (int i=0; i<n; i++) {
					double aa = Math.abs(xError[i]);
					if (aa > absmax) { absmax = aa; imax = i; }   // imax is state[imax] Where max abs error was
					// A zero x[i] gives infinity or NaN here, and a NaN never wins the comparison.
					double rr = Math.abs(xError[i] / x[i]);
					if (rr > relmax) { relmax = rr; }
				}
				double errorRatioAbs = 1e20, errorRatioRel = 1e20;
				// A tolerance of zero or less disables that test through a huge ratio. With both
				// tests disabled, no step is ever accepted.
				if (abstol[imax] <= 0.) errorRatioAbs = 1e20;
				else errorRatioAbs  = (absmax/abstol[imax]);
				if (reltol <= 0.) errorRatioRel = 1e20;
				else errorRatioRel = (relmax/reltol);
  			// Taking the minimum means a step passes if either the absolute test or the relative
  			// test passes.
  			ert =  Math.min(errorRatioAbs, errorRatioRel);
				absMaxArray[it] = absmax; relMaxArray[it] = relmax; errorRatioArray[it] = ert; stepSizeArray[it] = deltaT;
				if (ert < 1.)  {    /* success */
	    		// Example: ert = 0.01 with exponent 0.5 gives 9×, which is capped to 2× deltaT.
	    		nextStep = deltaT * 0.9 * Math.pow(1./ert, errpow[0]);
					if (nextStep > 2.*deltaT) nextStep = 2.*deltaT; /* limit increase in  step each time */
	    		for (int i=0;i<n; i++) xstep0[i] = x[i];
	  			t0+=deltaT;
	  			t=t0;
	  			lastStep = deltaT;
	    		break;
				}
				else {    /* re-do step with smaller delta x */
	    		// Example: ert = 4 with exponent 0.5 gives 0.45× deltaT.
	    		nextStep = deltaT * 0.9*Math.pow(1./ert, errpow[1]);
	    		if (nextStep < stepmin) {    /* error: step would fall below stepmin */
	      		System.out.println("<multiStepAdaptive> Step size too small "+ert);
						for (int i=0; i<=it; i++)
							System.out.println(""+i+" "+stepSizeArray[i]+" "+absMaxArray[i]+" "+relMaxArray[i]+" "+errorRatioArray[i]);
	      		System.exit(1);
	    		}
				}
			}
		}
	  return(stepReturnValue);
	}

/*===============================================
	Jacobian
===============================================*/
	boolean first = true;
	/** Finite-difference Jacobian, Jac, for systems of n equations
	  * - delX holds the perturbation used for each state variable
	  * - each column is computed by computeJacobianColumn(int i, double[] delX, double[] dxBase)
	  */
	protected void computeJacobian(double[] delX)
	{
	 	// Costs one base evaluation, plus one evaluation per column inside computeJacobianColumn.
	 	nEval++;
	 	if (dfdx == null) dfdx = new double[n];
	 	if (Jac == null) Jac = new Matrix(n, n);
		deriv();
		for (int i=0; i<n; i++) derivBase[i] = dx[i];  // Calculate base derivative
		// Compute each column of the Jacobian
	 	for (int i = 0; i < n; i++) {
			computeJacobianColumn(i, delX, derivBase);
			// Jac(j,i) = d f_j / d x_i, a forward difference in x[i].
			for (int j = 0; j < n; j++) Jac.set(j, i, dfdx[j]);   // Store column i in Jac
		}
	 }


	/**
	Compute jacobian column for index i into dfdx
	Input:
  - i column index
	- delX perturbation per state variable
	- dxBase base derivative, or null to compute it here
	*/
	protected void computeJacobianColumn(int i, double[] delX, double[] dxBase)
	{
	  if (dxBase == null)  {
 	    deriv();  nEval++;
 	    for (int j = 0; j < n; j++) derivBase[j] = dx[j];
		} else{
	  	for (int j = 0; j < n; j++) derivBase[j] = dxBase[j];
		}
		// Perturb x[i]
	  x[i] += delX[i];
	  // delX[i] must be nonzero. x[i] is restored afterwards, but dx is left at the perturbed
	  // value.
	  deriv();  nEval++;
	  for (int j = 0; j < n; j++) {
			dfdx[j] = (dx[j] - derivBase[j]) / delX[i];
		}
		// unperturb x[i]
	  x[i] -= delX[i];
	}


  public double[] setJacobianDeltas(double[] jDel0) {
	    double[] jDel = new double[n];
			// Force a calculation of derivative
			// Derivative must be in the state vector x
			deriv();
			nEval++;
			for (int i=0; i<n; i++) derivBase[i] = dx[i];

     // Loop for column index i
     for (int i = 0; i < n; i++) {
			  computeJacobianColumn(i, jDel0, derivBase);
	      for (int j=0; j < n; j++) System.out.printf("%12.4g ",dfdx[j]);
	      System.out.printf("\n");
     }
     return jDel;
  }



	/**	 Default Jacobian, invoked when Jacobian() is not overridden	 */
	protected void Jacobian() {
	   // Implicit solvers call this, so they need an override or the process ends.
	   System.out.println("<Jacobian> Must be defined in user class"); System.exit(1);
	}


/*===============================================
	Misc
===============================================*/
	/** Turn on scaling inside scale array*/
	public void turnOnScaling() {
	  scaleOn = true;
	  vmean = new double[n];
	  vvar = new double[n];
	  vmin = new double[n];
	  vmax = new double[n];
	  nData = 0;
	}


	/** Turn off scaling inside scale array*/
	public void turnOffScaling() { scaleOn = false;  }

	// Compute mean, variance, min, max of data sets
	private void computeStateScale() {
	  // The first sample seeds min and max. vmean and vvar start at zero from turnOnScaling.
	  if (nData == 0) for (int i=0; i<n; i++) { vmin[i] = x[i]; vmax[i] = x[i]; }
	  nData++; int k = nData;
	  for (int i=0; i<n; i++) {
			double prevMean = vmean[i];
	    vmean[i] = ((k-1)*prevMean + x[i])/k;
	    // Running sum of squared deviations. For samples 1 and 3, this gives mean 2 and vvar 2.
	    vvar[i] = vvar[i] + (k-1)*(x[i]-prevMean)*(x[i]-prevMean)/k;
	    vmin[i] = Math.min(vmin[i],x[i]);
	    vmax[i] = Math.max(vmax[i],x[i]);
		}
	}

	/** Print scaling 	*/
	public void printScaling() {
	  System.out.println("mean stddev min max");
	  // Dividing by nData gives the population standard deviation, e.g. sqrt(2/2) = 1.
	  for (int i=0; i<n; i++)
			System.out.println(vmean[i]+" "+Math.sqrt(vvar[i]/nData)+" "+vmin[i]+" "+vmax[i]);
	}

	/* Print out current jacobian */
	public void printJacobian() {
	    for (int i=0; i < n; i++) {
	        for (int j=0; j < n; j++) System.out.printf(" [%d,%d]%g",i,j,Jac.get(i, j));
	        System.out.println();
	    }
	    System.out.println();
	}

	/* Print out dx */
	public void printdX() {
	    DecimalFormat ff = new DecimalFormat("0.000E00 ");   // 3.78E-3
	    for (int i=0; i < n; i++) {
				System.out.print(ff.format(dx[i]));
			}
	    System.out.println();
	}

	/* Print the nth element of x */
	public void print1State(int nth) {
	    DecimalFormat f1 = new DecimalFormat("0.000000000000E0 ");
    	System.out.print(f1.format(x[nth]));
	   System.out.println(" ");
	}


} // End class ODEsolve
