package SytaNor;

import Jama.Matrix;

/* Implicit Euler

	Implicit(x_n+1) = x_n + h F(x_n+1)

		(I - hJ) Dx = h f(x_n)

*/

public  abstract class ImplicitEuler extends ODEsolve
{
	/**
	 * Field initializers run after ODEsolve sets n, so these arrays have length n.
	 */
	double[] xbeg = new double[n];
	double tbeg;
	double[] x1 = new double[n];
	Matrix A;  // An nxn matrix
	Matrix b;  // An nx1 matrix
	Matrix xx;

	public ImplicitEuler(int nn, double[] xstart, double Tstart, double absT[], double relT)
	{
		super(nn, xstart, Tstart, absT, relT);
		Jac = new Matrix(n,n);
		A = new Matrix(n,n);
		b = new Matrix(n,1);
	}


	@Override
	public void singleStepAdaptive(double deltaT, double[] errpow)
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
		t = tbeg + deltaT/2.;
		singleStepFixed(deltaT/2.);
		/* Set xError */
		for (i=0; i<n; i++) xError[i] = Math.abs(x[i]-x1[i]);
	}


	/**
	 * Solves (I - h*Jac) Dx = h*f(x_n) once per step and adds Dx to x. t is left for the caller to
	 * advance. Jacobian() must be overridden, or the base version exits.
	 */
	@Override
	public void singleStepFixed(double deltaT)
	{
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
				A.set(i, j, identity - deltaT * Jac.get(i,j));
			}
		}
		for (int i = 0; i < n; i++) {
			b.set(i, 0, deltaT * derivBase[i]);
		}
		// For a square A, Jama solves by LU and throws if A is singular.
		xx = A.solve(b);   // xx should be Dx
		for (int i = 0; i < n; i++) {
			x[i] += xx.get(i, 0);
		}
		nEval++;
	}


}  // End class ImplicitEuler
