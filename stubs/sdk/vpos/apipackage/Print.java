// Stand-in for the CS10 terminal's SDK (vpos.apipackage): the alignment call has no printer to set.
package vpos.apipackage;

public class Print {

    public static int Lib_PrnSetAlign(int align) {
        return 0;
    }
}
