package SytaNor;

import Jama.Matrix;

/* Implicit Trapezoidal

	Implicit(x_n+1) = x_n + (h/2) [f(x_n) + F(x_n+1)]

		(I - (1/2)hJ) Dx = h f(x_n)

*/


public abstract class ImplicitTrapezoidal extends ODEsolve
{
	double[] xbeg = new double[n];
	double tbeg;
	double[] x1 = new double[n];
	Matrix A;  // An nxn matrix
	Matrix b;  // An nx1 matrix
	Matrix xx;

	public ImplicitTrapezoidal(int nn, double[] xstart, double Tstart, double absT[], double relT)
	{
		super(nn, xstart, Tstart, absT, relT);
		Jac = new Matrix(n,n);
		A = new Matrix(n,n);
		b = new Matrix(n,1);
	}


	/**
	 * Error compares one full step with two half steps. The caller restores x and t before each
	 * retry.
	 */
	@Override
	public void singleStepAdaptive(double deltaT, double[] errpow)
	{
		errpow[0] = 0.33;
		errpow[1] = 0.5;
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
		t = tbeg + deltaT/2.;
		singleStepFixed(deltaT/2.);
		/* Set xError */
		for (i=0; i<n; i++) xError[i] = Math.abs(x[i]-x1[i]);
	}



	/**
	 * Solves (I - (h/2)*Jac) Dx = h*f(x_n). Only the matrix uses h/2, and the right side keeps the
	 * full h. t is left for the caller.
	 */
	@Override
	public void singleStepFixed(double deltaT) {
		deriv();
		for (int i = 0; i < n; i++) {
			derivBase[i] = dx[i];
		}
		Jacobian();  // Puts jacobian in Jac
		// ==================================
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				// This is the identity entry.
				double identity = i==j ? 1.0 : 0.0;
				// Jacobian is computed in form (j,i)
				A.set(i, j, identity - deltaT * Jac.get(i,j) / 2.0);
			}
		}

		for (int i = 0; i < n; i++) {
			b.set(i, 0, deltaT * derivBase[i]);
		}
		xx = A.solve(b);   // xx should be Dx
		for (int i = 0; i < n; i++) {
			x[i] += xx.get(i, 0);
		}
		nEval++;
	}


}  // End class ImplicitTrapezoidal
