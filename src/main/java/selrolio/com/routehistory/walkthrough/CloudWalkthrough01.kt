package selrolio.com.routehistory.walkthrough

import androidx.fragment.app.Fragment
import selrolio.com.routehistory.R

/**
 * クラウド説明のページ01
 */
class CloudWalkthrough01 : Fragment(R.layout.activity_cloud_walkthrouhg01)
