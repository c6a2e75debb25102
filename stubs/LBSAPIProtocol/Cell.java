// Stand-in for the location SDK's cell record (LBSAPIProtocol.Cell): the serving cell's codes.
package LBSAPIProtocol;

public class Cell {
    public short shMcc;
    public short shMnc;
    public int iLac;
    public int iCellId;
}
