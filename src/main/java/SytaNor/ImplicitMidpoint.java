package SytaNor;

import Jama.Matrix;

/* Implicit Midpoint

Implicit Midpoint =
		(I - hJ) D = h*f(x_n)
		x_n+1 = x_n + 2*D  /


Richardson Extrapolation uses many steps to extrapolate to the answer.

A properly modified version of the midpoint method is equivalent to trapezoidal.
But the unmodified method does not have the stiffness damping (wiggles away from XN)

*/

public abstract class ImplicitMidpoint extends ODEsolve
{
	double[] xbeg = new double[n];
	double tbeg;
	double[] x1 = new double[n];
	Matrix A;  // An nxn matrix
	Matrix b;  // An nx1 matrix
	Matrix D;  // Guess of delta in currect "step" that should iteratively converge

	boolean CallFromAdaptive;
	int extrap_steps;


	public ImplicitMidpoint(int nn, double[] xstart, double Tstart, double absT[], double relT)
	{
		super(nn, xstart, Tstart, absT, relT);
		Jac = new Matrix(n,n);
		A = new Matrix(n,n);
		b = new Matrix(n,1);
		// D starts as n×n, but each step replaces it with an n×1 solve result before reading it.
		D = new Matrix(n,n);
		CallFromAdaptive = false;
	}


	@Override
	public void singleStepFixed(double deltaT)
	{
		deriv();
		for (int i = 0; i < n; i++) {
			derivBase[i] = dx[i];
		}
		// Linearity ASSUMPTION....maybe it is better to save the last Jacobian if progresing fast???
		if (CallFromAdaptive) {
			extrap_steps = 6;
		}
		else {
			extrap_steps = 5;
		}
		// With 5 substeps and deltaT = 0.1, h = 0.02. x is advanced by D five times, then by one
		// final correction.
		double h = deltaT / extrap_steps;

		Jacobian();  // Puts jacobian in Jac

		/* First substep */
		A = Matrix.identity(n, n).minus(Jac.times(h));
		b = (new Matrix(derivBase, 1)).transpose().times(h);
		D = A.solve(b);  // Should be h*f(x) / (1-hJ)
		for (int k=0; k<extrap_steps-1; k++) {
			for (int i = 0; i < n; i++) {
				x[i] += D.get(i,0);
			}
			deriv();
			for (int i = 0; i < n; i++) {
				derivBase[i] = dx[i];
			}
			Jacobian();  // Puts jacobian in Jac
			A = Matrix.identity(n, n).minus(Jac.times(h));
			b = (new Matrix(derivBase, 1)).transpose().times(h);
			b = b.minus(D);  // Remove linear gr step since we already did it
			// The new D is twice the solve for the residual h*f - D, plus the D already added to
			// x.
			D = A.solve(b).times(2.).plus(D);
		}

		/* Push out by final step */
		for (int i = 0; i < n; i++) {
			x[i] += D.get(i,0);
		}
		deriv();
		for (int i = 0; i < n; i++) {
			derivBase[i] = dx[i];
		}
		Jacobian();  // Puts jacobian in Jac
		A = Matrix.identity(n, n).minus(Jac.times(h));
		b = (new Matrix(derivBase, 1)).transpose().times(h);
		b = b.minus(D);  // Remove linear gr step since we already did it
		D = A.solve(b);
		/* Final X */
		for (int i = 0; i < n; i++) {
			x[i] += D.get(i,0);
		}
		// Adds 2 + extrap_steps per call, so 7 for the 5-substep case.
		nEval += 2 + extrap_steps;
	}


	/**
	 * Error is the gap between the 5-substep and 6-substep results over the same deltaT. The flag
	 * picks the count, and both runs start from the saved x and t.
	 */
	@Override public void singleStepAdaptive(double deltaT, double[] errpow)
	{
		errpow[0] = 0.167;
		errpow[1] = 0.2;
		/* Save the initial state */
		int i;
		for (i=0; i<n; i++) xbeg[i] = x[i];
		tbeg = t;
		/* One full step */
		CallFromAdaptive = false;
		singleStepFixed(deltaT);
		for (i=0; i<n; i++) x1[i] = x[i];
		/* Same step again with one more substep */
		for (i=0; i<n; i++) x[i] = xbeg[i];
		t = tbeg;
		CallFromAdaptive = true;
		singleStepFixed(deltaT);
		/* Set xError */
		for (i=0; i<n; i++) xError[i] = Math.abs(x[i]-x1[i]);
	}


}  // End class ImplicitMidpoint
