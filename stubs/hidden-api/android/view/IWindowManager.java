package android.view;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in, compile only: the old hidden IWindowManager keyguard methods that CellActivity calls,
 * which the platform's current IWindowManager lacks. javac reads it through -sourcepath and
 * writes none of it; at run time the platform's own class is used.
 */
public interface IWindowManager extends IInterface {
    void reenableKeyguard(IBinder token) throws RemoteException;
    void disableKeyguard(IBinder token, String tag) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IWindowManager {
        public static IWindowManager asInterface(IBinder obj) {
            // Always null here, unlike the platform's Stub, which wraps any non-null binder.
            return null;
        }
    }
}
