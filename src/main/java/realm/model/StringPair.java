package realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.r1_2;

public class StringPair extends RealmObject implements r1_2 {

    @PrimaryKey
    private String first;
    private String second;

    @Override
    public String H0() {
        return first;
    }

    @Override
    public String M0() {
        return second;
    }

    @Override
    public void g0(String value) {
        this.first = value;
    }

    @Override
    public void h0(String data) {
        this.second = data;
    }

    public boolean isSet() {
        String second = M0();
        return second != null && !second.isEmpty();
    }

    public String getFirstValue() {
        return H0();
    }

    public String getSecondValue() {
        return M0();
    }

    public void updateFirst(String value) {
        g0(value);
    }

    public void updateSecond(String data) {
        h0(data);
    }
}
