/*
 * Starts a suspending block so that it resumes through its interceptor, and routes any failure
 * during the start to the completion. b and c each build the intercepted continuation and then
 * resume it through K3.k_2 with m_2.a(s_2.a). If anything throws, a passes the failure to the
 * completion as m_2.a(n_2.a(th)) and then rethrows it unchecked, so the caller sees it too.
 */
package L3;

import K3.k_2;

import l3.m_2;
import l3.n_2;
import l3.s_2;

import n3.d_2;

import v3.l_2;
import v3.p_2;

public abstract class a_2 {
    // reports the failure to the completion, then rethrows it
    private static final void a(d_2 completion, Throwable th) {
        try {
            m_2.a_2 companion = m_2.f;
            completion.g(m_2.a(n_2.a(th)));
            throw th;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static final void b(d_2 startCoroutineCancellable, d_2 completion) {
        try {
            d_2 intercepted = o3.b_2.b(startCoroutineCancellable);
            m_2.a_2 companion = m_2.f;
            k_2.c(intercepted, m_2.a(s_2.a), null, 2, null);
        } catch (Throwable th) {
            a(completion, th);
        }
    }

    public static final void c(p_2 startCoroutineCancellable, Object r, d_2 completion, l_2 onCancellation) {
        try {
            // Creates the continuation for the block with receiver r and this completion, then
            // wraps it with its interceptor before resuming it.
            d_2 intercepted = o3.b_2.b(o3.b_2.a(startCoroutineCancellable, r, completion));
            m_2.a_2 companion = m_2.f;
            k_2.b(intercepted, m_2.a(s_2.a), onCancellation);
        } catch (Throwable th) {
            a(completion, th);
        }
    }

    // bit 4 of the mask leaves out the cancellation handler
    public static void d(p_2 startCoroutineCancellable, Object r, d_2 completion, l_2 onCancellation, int mask, Object unused) {
        // Only the value-4 bit of the mask is tested. For example, mask 6 passes null, while mask
        // 2 passes onCancellation through. The last argument is ignored.
        c(startCoroutineCancellable, r, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
