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

public  abstract class ImplicitMidpoint10 extends ODEsolve
{
	double[] xbeg = new double[n];
	double tbeg;
	double[] x1 = new double[n];
	Matrix A;  // An nxn matrix
	Matrix b;  // An nx1 matrix
	Matrix D;  // Guess of delta in currect "step" that should iteratively converge

	boolean CallFromAdaptive;
	int extrap_steps;


	public ImplicitMidpoint10(int nn, double[] xstart, double Tstart, double absT[], double relT)
	{
		super(nn, xstart, Tstart, absT, relT);
		Jac = new Matrix(n,n);
		A = new Matrix(n,n);
		b = new Matrix(n,1);
		// D starts as n×n, but each step replaces it with an n×1 solve result before reading it.
		D = new Matrix(n,n);
		CallFromAdaptive = false;
	}


	/**
	 * Same scheme with 9 or 10 substeps. The count added to nEval is 2n + 4 + extrap_steps*(n+2),
	 * e.g. 6 + 4 + 45 = 55 for n = 3 and 9 substeps.
	 */
	@Override
	public void singleStepFixed(double deltaT)
	{
		deriv();
		for (int i = 0; i < n; i++) {
			derivBase[i] = dx[i];
		}
		// Linearity ASSUMPTION....maybe it is better to save the last Jacobian if progresing fast???
		if (CallFromAdaptive) {
			extrap_steps = 10;
		}
		else {
			extrap_steps = 9;
		}
		// With 9 substeps and deltaT = 0.9, h = 0.1.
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
		// Count determination of Jacobian, then matrix solve for each step plus the full h step
		nEval += 2*n + 4 + extrap_steps * (n + 2);
	}


	/**
	 * Error compares the 9-substep and 10-substep results over the same deltaT. The smaller
	 * exponents slow step growth and shrinkage.
	 */
	@Override public void singleStepAdaptive(double deltaT, double[] errpow)
	{
		errpow[0] = 0.09;
		errpow[1] = 0.1;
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


}  // End class ImplicitMidpoint10
