/*
 * Runs a two-argument suspending block at once on the calling thread instead of dispatching it. a
 * installs context state from J_2, calls the block with a probed completion, restores that state,
 * and then forwards a thrown error or an immediate result to the completion. b calls the block
 * with B_2 as its continuation and turns a throw into a z_2. It hands any immediate result to l0,
 * then either returns the suspend marker, rethrows the z_2's throwable, or returns y0_2.h of the
 * state.
 */
package L3;

import F3.y0_2;
import F3.z_2;

import K3.B_2;
import K3.J_2;

import l3.m_2;
import l3.n_2;

import n3.d_2;
import n3.g_2;

import p3.h_2;

import v3.p_2;

import w3.x_2;

public abstract class b_2 {
    public static final void a(p_2 startCoroutineUndispatched, Object r, d_2 completion) {
        d_2 probeCompletion = h_2.a(completion);
        Object result;
        try {
            g_2 context = completion.getContext();
            Object oldValue = J_2.c(context, null);
            try {
                result = ((p_2) x_2.a(startCoroutineUndispatched, 2)).l(r, probeCompletion);
            } finally {
                // Because this is in finally, the saved value is restored even when the block
                // throws.
                J_2.a(context, oldValue);
            }
        } catch (Throwable th) {
            m_2.a_2 companion = m_2.f;
            probeCompletion.g(m_2.a(n_2.a(th)));
            return;
        }
        // The o3.b_2.c() marker means the block suspended, so nothing is forwarded here. Any other
        // value is an immediate result.
        if (result != o3.b_2.c()) {
            probeCompletion.g(m_2.a(result));
        }
    }

    public static final Object b(B_2 startCoroutineUninterceptedOrReturn, Object r, p_2 block) {
        try {
            Object result;
            try {
                result = ((p_2) x_2.a(block, 2)).l(r, startCoroutineUninterceptedOrReturn);
            } catch (Throwable th) {
                // A throw is wrapped like a failed result, so it also goes through l0 before being
                // rethrown below.
                result = new z_2(th, false, 2, null);
            }
            Object returnValue;
            if (result == o3.b_2.c()) {
                returnValue = o3.b_2.c();
            } else {
                Object state = startCoroutineUninterceptedOrReturn.l0(result);
                // y0_2.b from l0 is reported to the caller as the suspend marker as well.
                if (state == y0_2.b) {
                    returnValue = o3.b_2.c();
                } else {
                    if (state instanceof z_2) {
                        throw ((z_2) state).a;
                    }
                    returnValue = y0_2.h(state);
                }
            }
            return returnValue;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
