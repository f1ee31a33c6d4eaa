// Stand-in for the maker's native face engine's face box (rentabex.mv.engine.FaceBoxes): the box
// of one face in the oriented frame, and the liveness confidence set on it by the caller.
package rentabex.mv.engine;

public class FaceBoxes {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public float confidence;

    public FaceBoxes(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "FaceBoxes(" + left + ", " + top + ", " + right + ", " + bottom + ", confidence=" + confidence + ")";
    }
}
