/*
 * Program entry point that runs the first-order decay test.
 */
package SytaNor;

public class RunODETests
{
    public static void main( String[] args)
    {
        TestODE.runTest1();

    }
}
