package selrolio.com.routehistory.walkthrough

import androidx.fragment.app.Fragment
import selrolio.com.routehistory.R

/**
 * クラウド説明のページ05
 */
class CloudWalkthrough05 : Fragment(R.layout.activity_cloud_walkthrouhg05)
