/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for app.model2.Product (see
 * Realm.java), under the name the models implement. The stand-in reads fields directly.
 */
package io.realm;

import java.util.Date;

public interface b2_2 {
    int V(); void A(int version); int U(); void P(int rating);
    RealmList A0(); void U0(RealmList related); int a0(); void O(int categoryId);
    int I(); void C0(int quantity); RealmList Q0(); void F(RealmList images);
    RealmList W(); void x0(RealmList tags); Date i0(); void T0(Date expiresAt);
    Float H(); void o0(Float discount); int e0(); void p0(int limit);
    int m(); void r0(int stock); boolean G0(); void j0(boolean available);
    boolean E(); void C(boolean enabled); String I0(); void G(String color);
    String j(); void y(String brand); int k(); void v(int views);
    String b0(); void X(String imageUrl); String l0(); void M(String description);
    String S0(); void N0(String title); String R0(); void Y(String subtitle);
    String z(); void f0(String notes); boolean l(); void o(boolean active);
    String w(); void h(String code); String D(); void c0(String sku);
    int x(); void i(int rank); int c(); void e(int position);
    int q(); void n(int number); int d(); void f(int weight);
    String p(); void s(String slug); boolean E0(); void Z(boolean pinned);
    boolean J(); void u0(boolean featured); boolean t0(); void w0(boolean archived);
    boolean T(); void J0(boolean sponsored);
}
