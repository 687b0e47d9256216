package SytaNor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/***********************************************/
/** class to test various ODE integrators.  It implements a first order
* linear system
* <pre>
* dx/dt = -x
* x(0) = x0
* </pre>
* this problem has an analytic solution of x(t) = x0*exp(-t)
*/

public class TestODE extends RKF45
{
    /**
     * The integrator used is whichever class this one extends, here RKF45.
     */
    public TestODE(int nn, double[] xx0, double t0, double[] vabstol, double vreltol) {
        super( nn, xx0, t0, vabstol, vreltol);
    }
    /** Implement equations of motion of a first order system
    * dx/dt = -x
    */
    public void deriv()
    {
        dx[0] = -x[0] ;
    }

    /**Implement Jacobian calculation for system
    dx/dx(0) = -1
    */
    public void Jacobian()
    {
        // A finite-difference perturbation with one entry per state.
        double[] delX={0.001};
        computeJacobian(delX);
    }

    /**Implement System Test for 1st order system dx/dt = -x*/
    public static void runTest1()
    {

        double[] xx0 ={1.2};
        System.out.println("\nRunning 1st Order Test(dx/dt = -x)");


        /** Set error tolerances for 1st order test*/
        double[] atol ={1.0e-8};
        double rtol = 1.0e-8;
        TestODE test1 = new TestODE(1,xx0,0.,atol,rtol);

   	/* Store a standard value for the step size */
        double deltaT=0.1;
        double stepSize=0.1;
        double time=test1.getTime();
        double tfinal=6.0;
        double stepmin = 1.0e-5;

        PrintWriter dataFile;
        dataFile=null;
        try {
            FileWriter fW = new FileWriter("data.txt");
            dataFile = new PrintWriter(fW);
        } catch (IOException e) {
            System.out.println("IO Error " + e);
            // Exits when the file cannot be opened, so dataFile is non-null past this point.
            System.exit(1);
        }

       // Main Loop for integrator run

        while (time < tfinal) {
            // The time is read before stepping, so each row shows the state at the start of the
            // call. The loop test sees this value, so one more step runs after a row with time >=
            // tfinal.
            time=test1.getTime();
            // The exact solution. For example, at t = 1 it gives 1.2*exp(-1), about 0.4415.
            double xc =xx0[0] * Math.exp(-time);
            System.out.printf("%8.3g %10.5g %10.5g %n",time,test1.x[0],xc);
            dataFile.printf("%8.3g %10.5g %10.5g %n",time,test1.x[0],xc);
            test1.multiStepAdaptive(deltaT, stepSize, stepmin);
        }

        // end Main Loop for integrator run
        System.out.printf("Number of evaluations: %d%n", test1.getNeval());
        dataFile.close();

        try {
            // An external plotting command. If it fails, the stack trace is printed and the run
            // still ends normally.
            Runtime.getRuntime().exec("wgnuplot plot1.gnu");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
