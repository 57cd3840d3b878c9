package evmevo.bianque.presenters.viewinterface;

import java.util.ArrayList;

import evmevo.bianque.model.DepartmentBean;
import evmevo.bianque.model.JobsBean;

/**
 * A doctor profile screen as PerfectInfoHelper sees it.
 */
public interface PerfectInfoView {
    /**
     * Either list may be null; a non-null one has just been loaded.
     */
    void createDialog(ArrayList<DepartmentBean.IdName> departments, ArrayList<JobsBean.IdName> jobs);

    void submitSuccess();
}
