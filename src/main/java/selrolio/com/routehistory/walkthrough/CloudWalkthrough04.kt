package selrolio.com.routehistory.walkthrough

import androidx.fragment.app.Fragment
import selrolio.com.routehistory.R

/**
 * クラウド説明のページ04
 */
class CloudWalkthrough04 : Fragment(R.layout.activity_cloud_walkthrouhg04)
