package SytaNor;

import java.text.DecimalFormat;

public class TestODE2 extends RK2 {
    double a1,a2,a3,a4,c1,b1,u;


public TestODE2(int nn, double[] xx0, double t0, double[] vabstol,
                  double vreltol, double aa1, double aa2, double aa3, double aa4, double cc1, double bb1,
                  double uu)
{
    super( nn, xx0, t0, vabstol, vreltol);
    a1=aa1; a2=aa2; a3=aa3; a4=aa4; c1=cc1; b1=bb1; u=uu;
}

public void deriv()
{
    // c1*x0*|x0| is a signed quadratic term. With c1 = 0 the system is linear.
    dx[0] = a1*x[0] + a2*x[1] + c1*x[0]*(Math.abs(x[0])) + b1*u;
    dx[1] = a3*x[0] + a4*x[1];
}

public void Jacobian()
{
    // Perturbations for the finite-difference Jacobian, one per state.
    double[] delX={0.001,0.0005};
    computeJacobian(delX);
}
    /**A simple test of a 2nd order system*/
    /*
         dx1/dt=-x1-1.4*x2+1.2
         dx2/dt=0.8x1
        x1(0) = 0
        x2(0) = 0
        Steady State Solution:
        x1(inf)= 0
        x2(inf)= 1.2/1.4*/
    public static void runTest2()
    {
        double[] xx0 ={0,0};
        DecimalFormat f1 = new DecimalFormat("#,##0.00 ");
        DecimalFormat f2 = new DecimalFormat("0.000E0 ");
        DecimalFormat i1 = new DecimalFormat("#0 ");
        System.out.println("\nRunning 2nd Order Test");

        /** Set error tolerances for 2nd order test*/
        double[] atol ={1.e-6,1.e-6};
        double rtol = 1.e-6;

	double ta1,ta2,ta3,ta4,tb1,tc1,u;
		// With these values, x1 settles at 0 and x2 at 1.2/1.4, about 0.857.
		ta1 = -1.0;
		ta2 = -1.4;
		ta3 = 0.8;
		ta4 = 0.0;
		tb1 = 1.0;
		tc1 = 0.0;
		u = 1.2;
        // tc1 comes before tb1 to match the constructor order cc1, bb1.
        TestODE2 test2 = new TestODE2(2,xx0,0.,atol,rtol,ta1,ta2,ta3,ta4,tc1,tb1,u);
        test2.turnOnScaling();

   	/* Store a standard value for the step size */
        double deltaT=0.5;
        double stepSize=0.05;
        double time=test2.getTime();
        double tfinal=10.;
        double stepmin = 1.0e-5;
        double lastStep = stepSize;


       // Main Loop for integrator run

        while (time < tfinal) {
            // The time is read before stepping, so the printed row shows the state at the start of
            // the call.
            time=test2.getTime();
            System.out.print(f1.format(time)+f2.format(lastStep));
            test2.printState();
            lastStep=test2.multiStepAdaptive(deltaT, stepSize, stepmin);
        }

        // end Main Loop for integrator run
        System.out.println("Number of evaluations: " + i1.format(test2.getNeval()));
        test2.printScaling();
    }


}
