package evmevo.bianque.model;

import java.util.ArrayList;

/**
 * Reply whose Result is a list of T.
 */
public class ListBaseBean<T> extends BaseBean {

    private ArrayList<T> Result;

    public ArrayList<T> getResult() {
        return Result;
    }
}
