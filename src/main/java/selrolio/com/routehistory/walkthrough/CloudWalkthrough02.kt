package selrolio.com.routehistory.walkthrough

import androidx.fragment.app.Fragment
import selrolio.com.routehistory.R

/**
 * クラウド説明のページ02
 */
class CloudWalkthrough02 : Fragment(R.layout.activity_cloud_walkthrouhg02)
