/*
 * Binder calls for task-to-front moves, activity destruction, finishing other instances and safe
 * mode.
 */
package android.app;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in, compile only: the old hidden IActivityManager methods that CellActivity calls, which
 * the platform's current IActivityManager lacks. javac reads it through -sourcepath and writes
 * none of it; at run time the platform's own class is used.
 */
public interface IActivityManager extends IInterface {
    void moveTaskToFront(int task) throws RemoteException;
    void moveTaskToFront(int task, int flags) throws RemoteException;
    void moveTaskToFront(int task, int flags, Bundle options) throws RemoteException;
    void activityDestroyed(IBinder token) throws RemoteException;
    void finishOtherInstances(IBinder token, ComponentName className) throws RemoteException;
    void enterSafeMode() throws RemoteException;
}
