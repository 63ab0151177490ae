package realm.model;

import io.realm.b1_2;
import io.realm.p1_2;

public class NamedCounter extends b1_2 /*RealmObject*/ implements p1_2 {

    private String name;
    private int count;

    @Override
    public String a() {
        return name;
    }

    @Override
    public void b(String name) {
        this.name = name;
    }

    @Override
    public int d() {
        return count;
    }

    @Override
    public void f(int count) {
        this.count = count;
    }

    public void updateCount(int count) {
        f(count);
    }
}
