/*
 * Robolectric runner named by PcsaTest. It adds HiddenCalls to Robolectric's interceptors. In the
 * app's instrumented code, calls to the listed IActivityManager and IWindowManager methods then
 * only append the method name to CALLS and return a default value. It also adjusts the sandbox's
 * class loading, instrumenting the app's package and leaving the runner's own classes to the outer
 * loader. Robolectric can reach an interceptor through handle or getMethodHandle, and both lead to
 * record.
 */
package com.obvalia.pcsa;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * The runner of every test. Stand-in for the platform's old hidden methods: its Interceptor turns
 * the app's calls of them (absent from SDK 35) into recorded no-ops, kept in CALLS. It also keeps
 * android-all's trimmed org.apache.http classes out of the sandbox, so that httpclient's are used.
 */
public class PcsaTestRunner extends RobolectricTestRunner {
    /** The hidden methods called, by name, in order. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public PcsaTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    public static final class HiddenCalls extends Interceptor {
        /**
         * Each row holds a class name followed by a method name; refs() turns each row into one
         * MethodRef.
         */
        static final String[][] METHODS = {
                {"android.app.IActivityManager", "moveTaskToFront"},
                {"android.app.IActivityManager", "activityDestroyed"},
                {"android.app.IActivityManager", "finishOtherInstances"},
                {"android.app.IActivityManager", "enterSafeMode"},
                {"android.view.IWindowManager", "reenableKeyguard"},
                {"android.view.IWindowManager", "disableKeyguard"}};

        public HiddenCalls() {
            // super receives the MethodRefs this interceptor claims, so only these methods are
            // redirected here.
            super(refs());
        }

        static MethodRef[] refs() {
            List<MethodRef> r = new ArrayList<>();
            for (String[] m : METHODS) {
                r.add(new MethodRef(m[0], m[1]));
            }
            return r.toArray(new MethodRef[0]);
        }

        @Override
        public Function<Object, Object> handle(MethodSignature s) {
            return (theClass, self, args) -> {
                // The receiver and arguments are ignored, and the call returns null whatever its
                // declared return type.
                record(s.methodName);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            // record is bound to name, which gives a handle that takes no arguments and returns
            // void.
            MethodHandle rec = MethodHandles.insertArguments(
                    MethodHandles.lookup().findStatic(HiddenCalls.class, "record",
                            MethodType.methodType(void.class, String.class)), 0, name);
            // drops the receiver and the arguments, then returns the call site's default value
            MethodHandle body = MethodHandles.dropArguments(rec, 0, type.parameterList());
            // foldArguments runs body on the call's arguments first. MethodHandles.empty(type)
            // then returns zero, false or null according to the return type.
            return MethodHandles.foldArguments(MethodHandles.empty(type), body);
        }

        static void record(String name) {
            CALLS.add(name);
        }
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // Robolectric's own interceptors are kept, and HiddenCalls is added after them.
        List<Interceptor> all = new ArrayList<>(super.findInterceptors());
        all.add(new HiddenCalls());
        return all;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The app's package is instrumented so its calls can be intercepted, and org.apache.http
        // classes are not loaded by the sandbox. The runner and HiddenCalls come from the outer
        // loader, so record writes to the same static CALLS that tests and resetProcess read.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.obvalia.pcsa")
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass(PcsaTestRunner.class.getName())
                .doNotAcquireClass(HiddenCalls.class.getName())
                .build();
    }
}
