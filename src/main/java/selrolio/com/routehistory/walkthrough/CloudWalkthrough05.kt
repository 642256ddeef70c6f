package selrolio.com.routehistory.walkthrough

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import selrolio.com.routehistory.R

/**
 * クラウド説明のページ05
 */
class CloudWalkthrough05 : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_cloud_walkthrouhg05, container, false)
    }
}
