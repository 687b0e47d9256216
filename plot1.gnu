# Plots data.txt, written by TestODE.runTest1(): time, numerical x, exact x.
set terminal png
set output "plot1.png"
set xlabel "t"
set ylabel "x"
plot "data.txt" using 1:2 with points title "numerical", \
     "data.txt" using 1:3 with lines title "exact"
