package q;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.DoubleRef under its shortened name (element renamed a). */
public class k_2 implements Serializable {
    public double a;

    public k_2() {
    }
}
