/*
 * Each constant's id is its ordinal plus one, so C has ordinal 2 and id 3.
 */
package selrolio.com.routehistory.global

/**
 * ログのグループ(A..Z、idは1..26)。表示名は設定の"OriginallyGroupId<name>"で置き換えられる。
 */
enum class GroupId(val id: Int) {
    A(1),
    B(2),
    C(3),
    D(4),
    E(5),
    F(6),
    G(7),
    H(8),
    I(9),
    J(10),
    K(11),
    L(12),
    M(13),
    N(14),
    O(15),
    P(16),
    Q(17),
    R(18),
    S(19),
    T(20),
    U(21),
    V(22),
    W(23),
    X(24),
    Y(25),
    Z(26),
}
