package realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.p1_2;

public class NamedCounter extends RealmObject implements p1_2 {

    @PrimaryKey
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
